package app.ads;

public interface SplashScreenListener {
    /**
     * Receives true from SplashAdCallback.a() and false when an ad error is reported.
     */
    void onAdFinished(boolean adShown);
}
