/*
 * Purchase listener that does nothing, shared through one instance.
 */
package app.dialog.tattoo;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public final class EmptyPurchaseListener implements PurchasesUpdatedListener {
    /**
     * Holds no state, so a single instance can serve every caller.
     */
    public static final EmptyPurchaseListener INSTANCE = new EmptyPurchaseListener();

    @Override
    public final void onPurchasesUpdated(BillingResult result, List list) {
        // The result is intentionally ignored.
    }
}
