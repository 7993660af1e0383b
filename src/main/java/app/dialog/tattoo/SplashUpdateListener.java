package app.dialog.tattoo;

import android.content.IntentSender;
import android.util.Log;

import jalteno.fonttattoo.tattoodesign.activity.TattooSplashScreenActivity;

/**
 * Starts the update flow when one is available or already in progress; otherwise continues the
 * launch.
 */
public final class SplashUpdateListener implements e.e.b.d.a.i.c_2 {
    public final TattooSplashScreenActivity activity;

    @Override
    public final void a(Object updateResult) {
        e.e.b.d.a.a.a result = (e.e.b.d.a.a.a) updateResult;

        // availability 2: update available, 3: developer-triggered update in progress
        if (result.a == 2 && result.a(e.e.b.d.a.a.c_2.c(1)) != null) {
            try {
                // Both branches use the same arguments, so the activity's result handling must
                // expect this request code.
                this.activity.appUpdateManager.b(result, 1, this.activity, 132465);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }

            Log.e("update", " UPDATE_AVAILABLE ");
        } else {
            if (result.a == 3) {

                try {
                    this.activity.appUpdateManager.b(result, 1, this.activity, 132465);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
                Log.e("update", " DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS ");

            } else {

                // Every other availability status goes straight on to launch.
                this.activity.continueLaunch();


                Log.e("update", " start ");
            }
        }
        Log.e("update", " addOnSuccessListener ");
    }

    public SplashUpdateListener(TattooSplashScreenActivity activity) {
        this.activity = activity;
    }
}
