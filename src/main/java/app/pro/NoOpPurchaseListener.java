/*
 * Purchase-update listener that ignores every update it gets. The activity passed to its
 * constructor is not kept.
 */
package app.pro;

import com.android.billingclient.api.Purchase;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import jalteno.fonttattoo.tattoodesign.subscribe.TattooSubscribeActivity;

public class NoOpPurchaseListener implements PurchasesUpdatedListener {

    public NoOpPurchaseListener(TattooSubscribeActivity activity) {
    }

    /**
     * Both arguments are ignored, so purchases reaching here change no state.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

    }
}
