package app.ads;

import android.util.Log;
import android.widget.Toast;

import app.util.AppUtils;

/**
 * Callback for ads loaded by RewardAdLoader. The listener is notified only from a(), and every
 * outcome closes AppUtils.activeDialog and clears AppUtils.rewardedAd.
 */
public class RewardAdCallback extends e.e.b.b.a.l_2 {

    public final RewardAdLoader owner;

    public RewardAdCallback(RewardAdLoader owner) {
        this.owner = owner;
    }

    @Override
    public void c() {
        // Called when ad is shown.
        Log.d("Rewardapp", "Ad was shown.");
        AppUtils.dismissSafely(AppUtils.activeDialog);
        AppUtils.rewardedAd = null;
    }


    @Override
    public void a() {
        // Called when ad is dismissed.
        owner.listener.onRewardAdDismissed();
        Log.d("Rewardapp", "Ad was dismissed.");
        AppUtils.dismissSafely(AppUtils.activeDialog);
        AppUtils.rewardedAd = null;
    }

    @Override
    public void b(e.e.b.b.a.a adError) {
        // Called when ad fails to show.
        Log.d("Rewardapp", "Ad failed to show.");
        AppUtils.dismissSafely(AppUtils.activeDialog);
        AppUtils.rewardedAd = null;
        // owner.activity is used for the toast, so it must still be valid when this runs.
        Toast.makeText(owner.activity, "Failed to load Ad. Try After Sometime.", Toast.LENGTH_SHORT).show();
    }
}
