/*
 * Purchase-update listener used through one shared instance. Its callback only reads the subscribe
 * activity's static subscriptionState into a local and otherwise ignores the update.
 */
package app.pro;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import jalteno.fonttattoo.tattoodesign.subscribe.TattooSubscribeActivity;

public final class PurchaseUpdateListener implements PurchasesUpdatedListener {
    /**
     * The class has no fields, so this one instance can be shared wherever the listener is needed.
     */
    public static final PurchaseUpdateListener INSTANCE = new PurchaseUpdateListener();
    @Override
    final public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        int subscriptionState = TattooSubscribeActivity.subscriptionState;
    }
}
