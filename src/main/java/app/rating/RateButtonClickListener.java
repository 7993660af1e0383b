package app.rating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import app.dialog.RatingDialogDelegate;

import e.e.b.d.a.i.n_2;
import e.e.b.d.a.i.r;

public class RateButtonClickListener implements View.OnClickListener {

    public final AppRateDialog rateDialog;
    public final Context context;

    public RateButtonClickListener(AppRateDialog rateDialog, Context context) {

        this.rateDialog = rateDialog;
        this.context = context;
    }

    @Override
    public void onClick(View view) {

        // Below four stars the dialog stays open and switches to the feedback text and close row;
        // rating defaults to 0, so an unchanged rating lands here.
        if (rateDialog.rating < 4) {

            rateDialog.ratingView.setVisibility(View.GONE);
            rateDialog.feedbackText.setVisibility(View.VISIBLE);
            rateDialog.rateNowLater.setVisibility(View.GONE);
            rateDialog.closeLayout.setVisibility(View.VISIBLE);

        } else {

            // Four stars or more: restore the rating view, try the review flow, then close through
            // closeButton, which also resets the dialog state.
            rateDialog.ratingView.setVisibility(View.VISIBLE);
            rateDialog.feedbackText.setVisibility(View.GONE);
            rateDialog.rateNowLater.setVisibility(View.VISIBLE);
            rateDialog.closeLayout.setVisibility(View.GONE);

            if (rateDialog.reviewInfo != null) {

                // The context must be an Activity; this cast sits outside the try, so a failure
                // here is not caught below.
                Activity activity = (Activity) context;

                // launch the in-app review flow
                r flow;
                // When reviewInfo.b() is true no activity starts and the task is built directly;
                // otherwise PlayCoreDialogWrapperActivity is started with the confirmation intent,
                // the window's system UI flags and a result receiver feeding completion.
                if (rateDialog.reviewInfo.b()) {
                    flow = new r();
                    flow.i(null);
                } else {
                    Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
                    intent.putExtra("confirmation_intent", rateDialog.reviewInfo.a());
                    intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
                    n_2 completion = new n_2();
                    intent.putExtra("result_receiver", new e.e.b.d.a.g.e_2(rateDialog.reviewManager.b, completion));
                    activity.startActivity(intent);
                    flow = completion.a;
                }

                // Only exceptions thrown in this block raise rate_count; once it reaches 3,
                // checked showIfNeeded calls return false.
                try {
                    Log.e("review", " flow.isSuccessful :: " + flow.g());
                    Log.e("review", " flow.getResult :: " + flow.e());
                    Log.e("review", " flow.isComplete :: " + flow.f());
                    Log.e("review", " flow.getException :: " + flow.d());

                    flow.a(new e.e.b.d.a.i.a<Void>() {
                        @Override
                        public void a(r<Void> task) {
                            Log.e("review", " in app rating not show dialog");

                            // callback must be a RatingDialogDelegate, or this cast throws.
                            if (rateDialog.callback != null) {

                                ((RatingDialogDelegate) rateDialog.callback).onRateFinished();
                            }
                        }
                    });

                    flow.c(e.e.b.d.a.i.e_2.a, new e.e.b.d.a.i.c_2() {
                        @Override
                        public void a(Object result) {
                            Log.e("review", " onSuccess show dialog");
                        }
                    });

                    flow.b(e.e.b.d.a.i.e_2.a, new e.e.b.d.a.i.b() {
                        @Override
                        public void b(Exception error) {
                            Log.e("review", " onFailure error :: " + error.getMessage());
                        }
                    });
                } catch (Exception e) {

                    int count = context.getSharedPreferences("app_rater", 0).getInt("rate_count", 1);

                    count++;

                    context.getSharedPreferences("app_rater", 0).edit().putInt("rate_count", count).apply();

                    Log.e("review", " in app rating dialog show");
                    Log.e("review", " Exception not show dialog error :: " + e.getMessage());
                }
            } else {

                Log.e("review", " not show dialog");

                // Without reviewInfo the flow ends at once and the callback is told here; the same
                // cast rule applies.
                if (rateDialog.callback != null) {

                    ((RatingDialogDelegate) rateDialog.callback).onRateFinished();
                }
            }
            rateDialog.closeButton.performClick();
        }
    }
}
