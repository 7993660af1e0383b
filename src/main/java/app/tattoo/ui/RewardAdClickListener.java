/*
 * Shows a blocking full-screen dialog, then either starts loading a rewarded ad or shows the one
 * already held. The dialog, the ad request and the loaded ad are static fields of AppUtils, so all
 * clicks share them, and each click replaces activeDialog with a new dialog. The activity's
 * adCallback receives the earned reward. Its rewardListener goes to the loader or to the
 * full-screen callback.
 */
package app.tattoo.ui;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;

import app.ads.FullScreenAdCallback;
import app.ads.RewardAdLoader;
import app.ads.RewardListener;
import app.util.AppUtils;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class RewardAdClickListener implements View.OnClickListener {
   public final TattooMainActivity activity;

   public RewardAdClickListener(TattooMainActivity activity){
      this.activity = activity;
   }

   @Override
   public void onClick(View v) {
      TattooMainActivity activityRef = activity;
      OnUserEarnedRewardListener rewardAdHolderRef = activityRef.adCallback;
      RewardListener rewardCallbackRef = activityRef.rewardListener;

      AppUtils.activeDialog=new Dialog(activityRef, android.R.style.Theme_Black);
      View confirmView= LayoutInflater.from(activityRef).inflate(R.layout.layout_remove_border,null);

      AppUtils.activeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      AppUtils.activeDialog.getWindow().setBackgroundDrawableResource(R.color.transparent1);
      AppUtils.activeDialog.setContentView(confirmView);
      // Back and outside touches cannot close this dialog, so it has to be dismissed in code.
      AppUtils.activeDialog.setCancelable(false);
      AppUtils.activeDialog.show();

      // The ad request is built once and reused on later clicks.
      if(AppUtils.adRequest==null){
         AdManagerAdRequest.Builder variable_adRequestObj = new AdManagerAdRequest.Builder();
         AppUtils.adRequest =variable_adRequestObj.build();
      }

      // While rewardedAd is null, loading starts and the dialog stays up. Otherwise the dialog is
      // dismissed before the held ad is used.
      if (AppUtils.rewardedAd == null) {
         // RewardAdLoader gets the activity and both listeners. This method does not dismiss the
         // dialog on this path.
         RewardedAd.load(activityRef, activityRef.getString(R.string.reward_ad_id),
                 AppUtils.adRequest, new RewardAdLoader(activityRef, rewardCallbackRef, rewardAdHolderRef));
      } else {
         AppUtils.dismissSafely(AppUtils.activeDialog);
         AppUtils.rewardedAd.setFullScreenContentCallback(new FullScreenAdCallback(activityRef, rewardCallbackRef));
         // The full-screen callback is attached before show, so it is in place for the ad's first
         // event.
         AppUtils.rewardedAd.show(activityRef, rewardAdHolderRef);
      }



   }
}
