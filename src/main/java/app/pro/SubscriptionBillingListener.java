/*
 * When billing setup succeeds, asks for the details of the single subscription product
 * "weekly_sub" and passes the answer to SkuDetailsListener. On a disconnect it starts a new
 * connection with a fresh listener of this class, so setup runs again and the query is sent again.
 * It uses the activity's billingClient, which must exist before this listener is given to
 * startConnection.
 */
package app.pro;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.Arrays;

import jalteno.fonttattoo.tattoodesign.subscribe.TattooSubscribeActivity;

public class SubscriptionBillingListener implements BillingClientStateListener {

    public final TattooSubscribeActivity activity;

    public SubscriptionBillingListener(TattooSubscribeActivity billingListener) {
        activity = billingListener;

    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Response code 0 is the billing library's OK; any other result sends no query.
        if (billingResult.getResponseCode() == 0) {
            int subscriptionState = TattooSubscribeActivity.subscriptionState;
            // Query details of the weekly subscription
            QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder();
            // The one-element array is wrapped by Arrays.asList into the list that setProductList
            // takes.
            QueryProductDetailsParams.Product[] products = new QueryProductDetailsParams.Product[1];
            QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();
            productBuilder.setProductId("weekly_sub");
            productBuilder.setProductType("subs");
            products[0] = productBuilder.build();
            paramsBuilder.setProductList(Arrays.asList(products));
            QueryProductDetailsParams params = paramsBuilder.build();
            activity.billingClient.queryProductDetailsAsync(params, new SkuDetailsListener(activity));
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Each disconnect starts a new connection right away, with no delay between tries.
        activity.billingClient.startConnection(new SubscriptionBillingListener(activity));
    }
}
