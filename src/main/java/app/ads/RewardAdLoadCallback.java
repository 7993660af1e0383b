package app.ads;

import android.app.Activity;
import android.util.Log;

import app.util.AppUtils;

/**
 * Stores a loaded ad in AppUtils.rewardedAd and attaches RewardDismissCallback, but does not show
 * the ad.
 */
public class RewardAdLoadCallback extends e.e.b.b.a.f0.b {

    public final Activity activity;
    public final RewardListener listener;

    public RewardAdLoadCallback(Activity activity, RewardListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void b(final Object rewardedAd) {
        AppUtils.rewardedAd = (e.e.b.b.a.f0.a) rewardedAd;
        Log.d("Rewardapp", "Ad was loaded.");
        AppUtils.rewardedAd.b(new RewardDismissCallback(this));
    }

    @Override
    public void a(e.e.b.b.a.m_2 loadAdError) {
        // Code to be executed when an ad request fails.

        Log.d("Rewardapp", loadAdError.b);
        // On failure, the waiting dialog is closed and any stored ad is cleared.
        AppUtils.dismissSafely(AppUtils.activeDialog);
        AppUtils.rewardedAd = null;
    }
}
