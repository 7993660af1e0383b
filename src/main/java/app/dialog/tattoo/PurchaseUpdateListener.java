package app.dialog.tattoo;

import java.util.List;

import app.pro.PremiumPrefs;
import jalteno.fonttattoo.tattoodesign.activity.TattooSplashScreenActivity;

public final class PurchaseUpdateListener implements e.b.a.a.j_2 {
    public final TattooSplashScreenActivity.SplashCallbackHolder owner;

    @Override
    public final void a(e.b.a.a.g_2 result, List list) {
        TattooSplashScreenActivity.SplashCallbackHolder splashCallbackHolder = this.owner;
        if (result.a_4 == 0) {
            int purchased = 0;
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
