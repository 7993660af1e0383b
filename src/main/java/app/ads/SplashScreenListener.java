package app.ads;

public interface SplashScreenListener {
    /**
     * Receives true when SplashAdCallback reports the ad dismissed and false when an ad error is
     * reported.
     */
    void onContinue(boolean adShown);
}
