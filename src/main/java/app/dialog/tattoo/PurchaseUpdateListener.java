/*
 * Updates the stored premium and ad-removal flags from a purchase query.
 */
package app.dialog.tattoo;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

import app.pro.PremiumPrefs;
import jalteno.fonttattoo.tattoodesign.activity.TattooSplashScreenActivity;

public final class PurchaseUpdateListener implements PurchasesResponseListener {
    public final TattooSplashScreenActivity.SplashCallbackHolder owner;

    @Override
    public final void onQueryPurchasesResponse(BillingResult result, List list) {
        TattooSplashScreenActivity.SplashCallbackHolder splashCallbackHolder = this.owner;
        // 0 is the billing library's OK code; on any other code the stored flags stay unchanged.
        if (result.getResponseCode() == 0) {
            int purchased = 0;
            // Any purchase counts, e.g. two purchases give premium 1 and ads removed, while an
            // empty list gives 0 and false.
            if (list.size() > 0) {
                purchased = 1;
            }
            PremiumPrefs premiumPrefs = splashCallbackHolder.activity.premiumPrefs;
            premiumPrefs.setAdRemoved(purchased != 0);
            premiumPrefs.setPremium(purchased);
        }
    }

    public PurchaseUpdateListener(TattooSplashScreenActivity.SplashCallbackHolder splashCallbackHolder) {
        this.owner = splashCallbackHolder;
    }
}
