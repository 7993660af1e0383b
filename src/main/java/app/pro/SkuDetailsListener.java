/*
 * Takes the answer to the subscription product query, stores it on the activity and refills the
 * activity's product adapter with the offers. The activity's lists are cleared at once, but the
 * refill runs 500 ms later on the activity's handler, which also hides the progress bar. If the
 * activity's loadFailed flag is set, the refill ends by selecting selectedIndex again through the
 * adapter's listener. The billing result's response code is not checked.
 */
package app.pro;

import android.view.View;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import jalteno.fonttattoo.tattoodesign.subscribe.TattooSubscribeActivity;

public class SkuDetailsListener implements ProductDetailsResponseListener {

    public final TattooSubscribeActivity activity;

    public SkuDetailsListener(TattooSubscribeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
        // Between this clear and the delayed refill, the activity's lists are empty.
        activity.products.clear();
        activity.purchases.clear();
        activity.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.progressBar.setVisibility(View.INVISIBLE);
                activity.products.addAll(skuDetailsList);
                // Each pass overwrites purchases, so only the last product's offers remain; with
                // the single weekly product queried, those are its offers.
                for (int i=0;i<skuDetailsList.size();i++)
                {
                    activity.purchases = ((ProductDetails)skuDetailsList.get(i)).getSubscriptionOfferDetails();
                }
                ProductAdapter adapter = activity.adapter;
                List<ProductDetails.SubscriptionOfferDetails> purchases = activity.purchases;
                // The adapter gets its own new list, filled from the offers, so it does not share
                // the activity's list object.
                adapter.products = new ArrayList<>();
                if(purchases != null && purchases.size() > 0)
                {
                    adapter.products.addAll(purchases);
                }
                adapter.notifyDataSetChanged();
                if(activity.loadFailed)
                {
                    activity.adapter.listener.onProductSelected(activity.selectedIndex);
                }
            }
        },500);
    }
}
