package app.ads;

import android.app.Activity;

/**
 * Interstitial callback for the splash screen. It reports the outcome to splashCallback, which may
 * be null, then loads the next interstitial.
 */
public class SplashAdCallback extends e.e.b.b.a.l_2 {

    public final SplashScreenListener splashCallback;
    public final Activity activity;

    public SplashAdCallback(SplashScreenListener splashCallback, Activity context) {
        this.splashCallback = splashCallback;
        this.activity = context;
    }

    @Override
    public void a() {
        if (splashCallback != null) {
            splashCallback.onAdFinished(true);
        }
        AdManager.loadInterstitial(activity);
    }

    @Override
    public void b(e.e.b.b.a.a adError) {
        if (splashCallback != null)
            splashCallback.onAdFinished(false);
        // loadInterstitial returns early while an ad is held, so the slot is cleared first.
        AdManager.loadedAd.set(null);
        AdManager.loadInterstitial(activity);
    }
}
