package app.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import app.util.AppUtils;

public class FullScreenAdCallback extends FullScreenContentCallback {

    public final Activity activity;
    public final RewardListener listener;

    public FullScreenAdCallback(Activity activity,RewardListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Called when fullscreen content is dismissed.
        listener.onRewardAdDismissed();
        Log.d("Rewardapp", "Ad was dismissed.");
        AppUtils.dismissSafely(AppUtils.activeDialog);
        AppUtils.rewardedAd = null;

    }
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // Called when fullscreen content failed to show.
        Log.d("Rewardapp", "Ad failed to show.");
        AppUtils.dismissSafely(AppUtils.activeDialog);
        AppUtils.rewardedAd = null;
        Toast.makeText(activity,"Failed to load Ad. Try After Sometime.",Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onAdShowedFullScreenContent() {
        // Called when fullscreen content is shown.
        // Make sure to set your reference to null so you don't
        // show it a second time.
        Log.d("Rewardapp", "Ad was shown.");
        AppUtils.dismissSafely(AppUtils.activeDialog);
        AppUtils.rewardedAd = null;
    }
}
