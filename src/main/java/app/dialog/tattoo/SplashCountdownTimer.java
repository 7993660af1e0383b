/*
 * Countdown for the splash screen: ticks do no visible work, and on finish it logs an error if the
 * application object is not a BaseApplication, then calls showInterstitialAndContinue either way.
 */
package app.dialog.tattoo;

import android.os.CountDownTimer;
import android.util.Log;

import jalteno.fonttattoo.tattoodesign.activity.TattooSplashScreenActivity;
import jalteno.fonttattoo.tattoodesign.application.BaseApplication;

public class SplashCountdownTimer extends CountDownTimer {
    public final TattooSplashScreenActivity activity;

    public SplashCountdownTimer(TattooSplashScreenActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        // The type check only logs; it never stops the flow.
        if (!(this.activity.getApplication() instanceof BaseApplication)) {
            Log.e("TattooSplash", "Failed to cast application to BaseApplication.");
        }
        activity.showInterstitialAndContinue();
    }


    @Override
    public void onTick(long millisUntilFinished) {
        long secondsUntilFinished = millisUntilFinished / 1000L;
    }
}
