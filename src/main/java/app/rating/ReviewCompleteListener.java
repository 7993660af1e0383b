/*
 * Receives the outcome of the review-info request made in AppRateDialog's constructor. On success
 * it stores the ReviewInfo that the rate button needs; otherwise it only logs the error.
 */
package app.rating;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;

import java.util.Objects;

public class ReviewCompleteListener implements OnCompleteListener<ReviewInfo> {

    public final AppRateDialog rateDialog;

    public ReviewCompleteListener(AppRateDialog rateDialog) {

        this.rateDialog = rateDialog;
    }

    @Override
    public void onComplete(Task<ReviewInfo> task) {

        // Logs the task state before branching; getResult is guarded because it throws on an
        // unsuccessful task.
        Log.e("review", "onComplete task.isComplete :: " + task.isComplete());
        Log.e("review", "onComplete task.getException :: " + task.getException());
        Log.e("review", "onComplete task.getResult :: " + (task.isSuccessful() ? task.getResult() : null));
        Log.e("review", "onComplete task.isSuccessful :: " + task.isSuccessful());

        String msg;

        // Only this branch sets reviewInfo; a failed request leaves the field as it was, and
        // ReviewFailureListener sets it to null.
        if (task.isSuccessful()) {

            rateDialog.reviewInfo = (ReviewInfo) task.getResult();

            msg = "onComplete reviewInfo.describeContents :: " + rateDialog.reviewInfo.describeContents();

        } else {

            // On this branch getException() must be non-null, or requireNonNull throws inside the callback.
            Exception exception = Objects.requireNonNull(task.getException());
            msg = " else error :: " + exception.getMessage();
        }

        Log.e("review", msg);
    }
}
