package app.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import app.util.AppUtils;

public class FullScreenAdCallback extends e.e.b.b.a.l_2 {

    public final Activity activity;
    public final RewardListener listener;

    public FullScreenAdCallback(Activity activity,RewardListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void a() {
        // Called when fullscreen content is dismissed.
        listener.onAdClosed();
        Log.d("Rewardapp", "Ad was dismissed.");
        AppUtils.dismissSafely(AppUtils.activeDialog);
        AppUtils.nativeAd = null;

    }
    @Override
    public void b(e.e.b.b.a.a adError) {
        // Called when fullscreen content failed to show.
        Log.d("Rewardapp", "Ad failed to show.");
        AppUtils.dismissSafely(AppUtils.activeDialog);
        AppUtils.nativeAd = null;
        Toast.makeText(activity,"Failed to load Ad. Try After Sometime.",Toast.LENGTH_SHORT).show();
    }
    @Override
    public void c() {
        // Called when fullscreen content is shown.
        // Make sure to set your reference to null so you don't
        // show it a second time.
        Log.d("Rewardapp", "Ad was shown.");
        AppUtils.dismissSafely(AppUtils.activeDialog);
        AppUtils.nativeAd = null;
    }
}
