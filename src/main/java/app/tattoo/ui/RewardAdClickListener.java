package app.tattoo.ui;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import app.ads.FullScreenAdCallback;
import app.ads.RewardAdLoader;
import app.ads.RewardListener;
import app.util.AppUtils;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

/**
 * Click handler that shows a full-screen dialog that cannot be cancelled. It then either starts
 * loading a reward ad or shows the one already held.
 */
public class RewardAdClickListener implements View.OnClickListener {
   public final TattooMainActivity activity;

   public RewardAdClickListener(TattooMainActivity activity){
      this.activity = activity;
   }

   @Override
   public void onClick(View v) {
      TattooMainActivity activityRef = activity;
      e.e.b.b.a.p_2 rewardAdHolderRef = activityRef.rewardAdHolder;
      RewardListener rewardCallbackRef = activityRef.rewardAdCallback;

      // Kept in the static AppUtils.activeDialog, and the else branch below dismisses it through
      // that field.
      AppUtils.activeDialog=new Dialog(activityRef, android.R.style.Theme_Black);
      View confirmView= LayoutInflater.from(activityRef).inflate(R.layout.layout_remove_border,null);

      // Android requires requestWindowFeature before setContentView, otherwise it throws.
      AppUtils.activeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      AppUtils.activeDialog.getWindow().setBackgroundDrawableResource(R.color.transparent1);
      AppUtils.activeDialog.setContentView(confirmView);
      // Back presses and outside touches do not close this dialog.
      AppUtils.activeDialog.setCancelable(false);
      AppUtils.activeDialog.show();

      // interstitialAd is built once and reused on later clicks.
      if(AppUtils.interstitialAd==null){
         e.e.b.b.a.u.a.a_2 variable_adRequestObj = new e.e.b.b.a.u.a.a_2();
         AppUtils.interstitialAd =new e.e.b.b.a.u.a(variable_adRequestObj);
      }

      // While nativeAd is null, loading starts and the dialog stays up. Otherwise the dialog is
      // dismissed before the held ad is used.
      if (AppUtils.nativeAd == null) {
         e.e.b.b.a.f0.a.a(activityRef, activityRef.getString(R.string.reward_ad_id),
                 AppUtils.interstitialAd, new RewardAdLoader(activityRef, rewardCallbackRef, rewardAdHolderRef));
      } else {
         AppUtils.dismissSafely(AppUtils.activeDialog);
         AppUtils.nativeAd.b(new FullScreenAdCallback(activityRef, rewardCallbackRef));
         AppUtils.nativeAd.c(activityRef, rewardAdHolderRef);
      }



   }
}
