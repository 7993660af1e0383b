/*
 * Restores a subscription once a billing connection is set up. It queries the user's subscription
 * purchases and records the result in the activity's store. If a purchase is found, it turns ad
 * removal and premium on, shows a confirmation and leaves the screen after 100 ms. If none is
 * found, it shows a message and turns both flags off. A non-OK setup or query result changes
 * nothing, and a disconnect is ignored.
 */
package app.pro;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import jalteno.fonttattoo.tattoodesign.subscribe.TattooSubscribeActivity;

public class RestoreBillingListener implements BillingClientStateListener {

    public final TattooSubscribeActivity activity;

    public final BillingClient billingClient;

    public RestoreBillingListener(TattooSubscribeActivity activity, BillingClient billingClient) {
        this.activity = activity;
        this.billingClient = billingClient;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Response code 0 is the billing library's OK; on any other setup result nothing is
        // queried.
        if (billingResult.getResponseCode() == 0) {

            QueryPurchasesParams.Builder paramsBuilder = QueryPurchasesParams.newBuilder();
            // "subs" is the subscription product type, so only subscription purchases are queried.
            paramsBuilder.setProductType("subs");
            billingClient.queryPurchasesAsync(paramsBuilder.build(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult queryResult, List<Purchase> purchases) {
                    if (queryResult.getResponseCode() == 0) {
                        // Any non-empty list counts as a restore; for example, one owned
                        // subscription sets premium to 1.
                        if (purchases.size() > 0) {
                            activity.store.setAdRemoved(true);
                            activity.store.setPremium(1);
                            Snackbar.make(activity.mainLayout, "Successfully restored", Snackbar.LENGTH_SHORT).show();
                            // The activity is left 100 ms later, through BackPressRunnable posted
                            // on the activity's handler, not by a direct call.
                            activity.handler.postDelayed(new BackPressRunnable(activity), 100);
                        }else{
                            Snackbar.make(activity.mainLayout, "Oops, No purchase found.", Snackbar.LENGTH_SHORT).show();
                            // An empty result actively clears both flags, so an earlier premium
                            // state is removed.
                            activity.store.setAdRemoved(false);
                            activity.store.setPremium(0);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onBillingServiceDisconnected() {

    }
}
