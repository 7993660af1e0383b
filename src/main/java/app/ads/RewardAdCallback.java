package app.ads;

import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import app.util.AppUtils;

/**
 * Callback for ads loaded by RewardAdLoader. The listener is notified only on dismissal, and every
 * outcome closes AppUtils.activeDialog and clears AppUtils.rewardedAd.
 */
public class RewardAdCallback extends FullScreenContentCallback {

    public final RewardAdLoader owner;

    public RewardAdCallback(RewardAdLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // Called when ad is shown.
        Log.d("Rewardapp", "Ad was shown.");
        AppUtils.dismissSafely(AppUtils.activeDialog);
        AppUtils.rewardedAd = null;
    }


    @Override
    public void onAdDismissedFullScreenContent() {
        // Called when ad is dismissed.
        owner.listener.onRewardAdDismissed();
        Log.d("Rewardapp", "Ad was dismissed.");
        AppUtils.dismissSafely(AppUtils.activeDialog);
        AppUtils.rewardedAd = null;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // Called when ad fails to show.
        Log.d("Rewardapp", "Ad failed to show.");
        AppUtils.dismissSafely(AppUtils.activeDialog);
        AppUtils.rewardedAd = null;
        // owner.activity is used for the toast, so it must still be valid when this runs.
        Toast.makeText(owner.activity, "Failed to load Ad. Try After Sometime.", Toast.LENGTH_SHORT).show();
    }
}
