/*
 * Continues the splash flow when its interstitial ends: the listener, if any, gets true on
 * dismissal and false on a show failure, and a new interstitial is requested either way.
 */
package app.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class SplashAdCallback extends FullScreenContentCallback {

    public final SplashScreenListener splashCallback;
    public final Activity activity;

    public SplashAdCallback(SplashScreenListener splashCallback, Activity context) {
        this.splashCallback = splashCallback;
        this.activity = context;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        if (splashCallback != null) {
            splashCallback.onContinue(true);
        }
        AdManager.loadInterstitial(activity);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        if (splashCallback != null)
            splashCallback.onContinue(false);
        // Clearing loadedAd lets loadInterstitial start a new request rather than return early on
        // a held ad.
        AdManager.loadedAd.set(null);
        AdManager.loadInterstitial(activity);
    }
}
