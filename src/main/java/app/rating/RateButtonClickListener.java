/*
 * Handles the rate button according to the chosen stars. Under four, it swaps the bar for a
 * feedback message with a close control. At four or more, it starts the Play in-app review flow
 * when a ReviewInfo is ready and then closes the dialog. Completion of the review task, whether it
 * succeeds or fails, reports onRateFinished through the callback cast to RatingDialogDelegate.
 * Without a ReviewInfo, the callback is told at once.
 */
package app.rating;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import app.dialog.RatingDialogDelegate;

public class RateButtonClickListener implements View.OnClickListener {

    public final AppRateDialog rateDialog;
    /**
     * The context from the showIfNeeded call. It is cast to Activity to launch the review, so that
     * call must pass an Activity.
     */
    public final Context context;

    public RateButtonClickListener(AppRateDialog rateDialog, Context context) {

        this.rateDialog = rateDialog;
        this.context = context;
    }

    @Override
    public void onClick(View view) {

        // Example: 3.5 stars take this branch and the dialog stays open showing feedback; 4.0
        // stars take the other branch.
        if (rateDialog.rating < 4) {

            rateDialog.ratingView.setVisibility(View.GONE);
            rateDialog.feedbackText.setVisibility(View.VISIBLE);
            rateDialog.rateNowLater.setVisibility(View.GONE);
            rateDialog.closeLayout.setVisibility(View.VISIBLE);

        } else {

            rateDialog.ratingView.setVisibility(View.VISIBLE);
            rateDialog.feedbackText.setVisibility(View.GONE);
            rateDialog.rateNowLater.setVisibility(View.VISIBLE);
            rateDialog.closeLayout.setVisibility(View.GONE);

            if (rateDialog.reviewInfo != null) {

                Activity activity = (Activity) context;

                // launch the in-app review flow
                Task<Void> flow = rateDialog.reviewManager.launchReviewFlow(activity, rateDialog.reviewInfo);

                // Only the logging and the listener registration sit in the try. Right after
                // launch the task may not have finished, so these logs show its state at that
                // moment.
                try {
                    Log.e("review", " flow.isSuccessful :: " + flow.isSuccessful());
                    Log.e("review", " flow.getResult :: " + (flow.isSuccessful() ? flow.getResult() : null));
                    Log.e("review", " flow.isComplete :: " + flow.isComplete());
                    Log.e("review", " flow.getException :: " + flow.getException());

                    // Runs on both success and failure, so the callback learns that the flow ended
                    // either way.
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            Log.e("review", " in app rating not show dialog");

                            if (rateDialog.callback != null) {

                                ((RatingDialogDelegate) rateDialog.callback).onRateFinished();
                            }
                        }
                    });

                    flow.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            Log.e("review", " onSuccess show dialog");
                        }
                    });

                    flow.addOnFailureListener(TaskExecutors.MAIN_THREAD, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception error) {
                            Log.e("review", " onFailure error :: " + error.getMessage());
                        }
                    });
                } catch (Exception e) {

                    // Each exception here adds one to rate_count, starting from its default of 1.
                    // Once the count reaches 3, the checked showIfNeeded path stops showing the
                    // dialog.
                    int count = context.getSharedPreferences("app_rater", Context.MODE_PRIVATE).getInt("rate_count", 1);

                    count++;

                    context.getSharedPreferences("app_rater", Context.MODE_PRIVATE).edit().putInt("rate_count", count).apply();

                    Log.e("review", " in app rating dialog show");
                    Log.e("review", " Exception not show dialog error :: " + e.getMessage());
                }
            } else {

                Log.e("review", " not show dialog");

                if (rateDialog.callback != null) {

                    ((RatingDialogDelegate) rateDialog.callback).onRateFinished();
                }
            }
            // Dismisses and resets the dialog right after starting the flow; the review carries on
            // by itself.
            rateDialog.closeButton.performClick();
        }
    }
}
