package app.rating;

import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;

import e.e.b.d.a.i.r;

import java.util.Objects;

public class ReviewCompleteListener implements e.e.b.d.a.i.a<ReviewInfo> {

    public final AppRateDialog rateDialog;

    public ReviewCompleteListener(AppRateDialog rateDialog) {

        this.rateDialog = rateDialog;
    }

    @Override
    public void a(r<ReviewInfo> task) {

        Log.e("review", "onComplete task.isComplete :: " + task.f());
        Log.e("review", "onComplete task.getException :: " + task.d());
        Log.e("review", "onComplete task.getResult :: " + task.e());
        Log.e("review", "onComplete task.isSuccessful :: " + task.g());

        String msg;

        // On success the result is kept in reviewInfo, which RateButtonClickListener needs to
        // start the review flow.
        if (task.g()) {

            rateDialog.reviewInfo = (ReviewInfo) task.e();

            msg = "onComplete reviewInfo.describeContents :: " + rateDialog.reviewInfo.describeContents();

        } else {

            // On this branch d() must be non-null, or requireNonNull throws inside the callback.
            Exception exception = Objects.requireNonNull(task.d());
            msg = " else error :: " + exception.getMessage();
        }

        Log.e("review", msg);
    }
}
