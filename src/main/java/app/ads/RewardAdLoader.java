package app.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import app.util.AppUtils;
import e.e.b.b.a.p_2;

/**
 * Shows the rewarded ad as soon as it loads. It closes the dialog, attaches RewardAdCallback, then
 * calls c(activity, adRequest).
 */
public class RewardAdLoader extends e.e.b.b.a.f0.b {

    public final Activity activity;
    public final RewardListener listener;
    public final p_2 adRequest;

    public RewardAdLoader(Activity activity, RewardListener listener, p_2 adRequest) {
        this.activity = activity;
        this.listener = listener;
        this.adRequest = adRequest;
    }

    @Override
    public void b(Object rewardedAd) {
        AppUtils.rewardedAd = (e.e.b.b.a.f0.a) rewardedAd;
        Log.d("Rewardapp", "Ad was loaded.");
        AppUtils.dismissSafely(AppUtils.activeDialog);
        // The callback is attached before c(...) so it is in place for the first event.
        AppUtils.rewardedAd.b(new RewardAdCallback(this));
        AppUtils.rewardedAd.c(activity, adRequest);
    }

    @Override
    public void a(e.e.b.b.a.m_2 loadAdError) {
        // Code to be executed when an ad request fails.

        Log.d("Rewardapp", loadAdError.b + loadAdError.e);
        AppUtils.dismissSafely(AppUtils.activeDialog);
        AppUtils.rewardedAd = null;
        // On failure, the stored ad is cleared and the user is told with a toast.
        Toast.makeText(activity, "Failed to load Ad. Try After Sometime.", Toast.LENGTH_SHORT).show();
    }
}
