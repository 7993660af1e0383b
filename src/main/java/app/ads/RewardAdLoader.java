package app.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import app.util.AppUtils;

/**
 * Shows the rewarded ad as soon as it loads. It closes the dialog, attaches RewardAdCallback, then
 * calls show(activity, adRequest).
 */
public class RewardAdLoader extends RewardedAdLoadCallback {

    public final Activity activity;
    public final RewardListener listener;
    public final OnUserEarnedRewardListener adRequest;

    public RewardAdLoader(Activity activity, RewardListener listener, OnUserEarnedRewardListener adRequest) {
        this.activity = activity;
        this.listener = listener;
        this.adRequest = adRequest;
    }

    @Override
    public void onAdLoaded(RewardedAd rewardedAd) {
        AppUtils.rewardedAd = rewardedAd;
        Log.d("Rewardapp", "Ad was loaded.");
        AppUtils.dismissSafely(AppUtils.activeDialog);
        // The callback is attached before show(...) so it is in place for the first event.
        AppUtils.rewardedAd.setFullScreenContentCallback(new RewardAdCallback(this));
        AppUtils.rewardedAd.show(activity, adRequest);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // Code to be executed when an ad request fails.

        Log.d("Rewardapp", loadAdError.getMessage() + loadAdError.getResponseInfo());
        AppUtils.dismissSafely(AppUtils.activeDialog);
        AppUtils.rewardedAd = null;
        // On failure, the stored ad is cleared and the user is told with a toast.
        Toast.makeText(activity, "Failed to load Ad. Try After Sometime.", Toast.LENGTH_SHORT).show();
    }
}
