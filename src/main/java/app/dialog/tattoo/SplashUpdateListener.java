/*
 * Success callback of a Play in-app update check on the splash screen. When an update is available
 * and type 1 is allowed, or one is already in progress, it launches the update flow with type 1
 * and request code 132465 on the activity; in every other case it moves on to
 * startBillingAndCountdown. It logs which branch ran, then a final marker line.
 */
package app.dialog.tattoo;

import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateOptions;

import jalteno.fonttattoo.tattoodesign.activity.TattooSplashScreenActivity;

public final class SplashUpdateListener implements OnSuccessListener<AppUpdateInfo> {
    public final TattooSplashScreenActivity activity;

    @Override
    public final void onSuccess(AppUpdateInfo updateResult) {
        AppUpdateInfo result = updateResult;

        // availability 2: update available, 3: developer-triggered update in progress
        if (result.updateAvailability() == 2 && result.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(1))) {
            try {
                // A SendIntentException is only printed, and this branch then neither starts
                // billing nor begins the countdown.
                this.activity.appUpdateManager.startUpdateFlowForResult(result, 1, this.activity, 132465);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }

            Log.e("update", " UPDATE_AVAILABLE ");
        } else {
            // Availability 3 skips the allowed-type check and resumes the flow directly.
            if (result.updateAvailability() == 3) {

                try {
                    this.activity.appUpdateManager.startUpdateFlowForResult(result, 1, this.activity, 132465);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
                Log.e("update", " DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS ");

            } else {

                this.activity.startBillingAndCountdown();


                Log.e("update", " start ");
            }
        }
        Log.e("update", " addOnSuccessListener ");
    }

    public SplashUpdateListener(TattooSplashScreenActivity activity) {
        this.activity = activity;
    }
}
