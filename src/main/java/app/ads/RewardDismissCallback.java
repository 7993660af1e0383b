/*
 * Handles the full-screen events of an ad loaded by RewardAdLoadCallback: showing, dismissal and
 * show failure each close AppUtils.activeDialog and set AppUtils.rewardedAd to null, and a show
 * failure also shows a toast on the owner's activity.
 */
package app.ads;

import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import app.util.AppUtils;

public class RewardDismissCallback extends FullScreenContentCallback {
    public final RewardAdLoadCallback owner;

    public RewardDismissCallback(RewardAdLoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // Called when ad is shown.
        Log.d("Rewardapp", "Ad was shown.");
        AppUtils.dismissSafely(AppUtils.activeDialog);
        // Clearing on show as well leaves AppUtils.rewardedAd null once the ad has appeared.
        AppUtils.rewardedAd = null;
    }


    /**
     * The owner's listener hears of the dismissal before the shared ad is cleared and the dialog
     * closed.
     */
    @Override
    public void onAdDismissedFullScreenContent() {
        // Called when ad is dismissed.
        owner.listener.onRewardAdDismissed();
        Log.d("Rewardapp", "Ad was dismissed.");

        AppUtils.rewardedAd = null;
        AppUtils.dismissSafely(AppUtils.activeDialog);
    }

    /**
     * A show failure does not reach the listener.
     */
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // Called when ad fails to show.
        Log.d("Rewardapp", "Ad failed to show.");
        AppUtils.dismissSafely(AppUtils.activeDialog);
        AppUtils.rewardedAd = null;
        Toast.makeText(owner.activity, "Failed to load Ad. Try After Sometime.", Toast.LENGTH_SHORT).show();
    }

}
