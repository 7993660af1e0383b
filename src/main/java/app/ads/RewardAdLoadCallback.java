/*
 * Stores a loaded rewarded ad in AppUtils.rewardedAd and attaches a RewardDismissCallback that
 * refers back to this object, without showing the ad. A failed load closes AppUtils.activeDialog
 * and clears the shared ad without notifying the user.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import app.util.AppUtils;

public class RewardAdLoadCallback extends RewardedAdLoadCallback {

    public final Activity activity;
    public final RewardListener listener;

    public RewardAdLoadCallback(Activity activity, RewardListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onAdLoaded(final RewardedAd rewardedAd) {
        AppUtils.rewardedAd = rewardedAd;
        Log.d("Rewardapp", "Ad was loaded.");
        // RewardDismissCallback reaches listener and activity through this owner reference.
        AppUtils.rewardedAd.setFullScreenContentCallback(new RewardDismissCallback(this));
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // Code to be executed when an ad request fails.

        Log.d("Rewardapp", loadAdError.getMessage());
        AppUtils.dismissSafely(AppUtils.activeDialog);
        AppUtils.rewardedAd = null;
    }
}
