/*
 * On a failed review-info request, logs the message and clears reviewInfo, so the rate button
 * falls back to notifying the callback directly.
 */
package app.rating;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

public class ReviewFailureListener implements OnFailureListener {

    public final AppRateDialog rateDialog;

    public ReviewFailureListener(AppRateDialog rateDialog) {

        this.rateDialog = rateDialog;
    }

    @Override
    public void onFailure(Exception error) {

        Log.e("review", "onFailure error :: " + error.getMessage());

        rateDialog.reviewInfo = null;
    }
}
