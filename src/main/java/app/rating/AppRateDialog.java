/*
 * Builds a rating dialog around a star bar and decides, from values saved in the "app_rater"
 * preferences, whether to show it. The constructor inflates the views and asks the Play review API
 * for a ReviewInfo, which ReviewCompleteListener stores and ReviewFailureListener clears.
 * showIfNeeded plays a star sweep, applies the timing gates and attaches the button listeners,
 * each of which holds this instance and reads or changes its public fields. Closing is the one
 * reset path: the back key, Later and the high-rating branch of the rate button all finish by
 * clicking closeButton.
 */
package app.rating;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.willy.ratingbar.ScaleRatingBar;

import jalteno.tattoomaker.fonttattoodesign.R;

/**
 * This is a custom dialog used to show rate us dialog
 * in which users can rate our app.
 */

public class AppRateDialog {

    /**
     * May be null. When it is not, the rate button casts it to RatingDialogDelegate to call
     * onRateFinished, so a non-null callback must implement that type too.
     */
    public final RateCallback callback;
    /**
     * Replaced on every showIfNeeded call. The constructor keeps the caller's context here even
     * though the review manager is built from the application context.
     */
    public Context context;
    public final Dialog dialog;
    public final SharedPreferences prefs;
    /**
     * One shared editor; each put is followed by apply(), so values are saved asynchronously one
     * key at a time.
     */
    public final SharedPreferences.Editor prefsEditor;

    public final CardView mainCard;
    public final TextView titleText;
    public final TextView messageText;
    public final ScaleRatingBar ratingBar;
    public final TextView feedbackText;
    /**
     * Hidden by the close reset and shown again when the user touches the bar during the star
     * sweep.
     */
    public final ConstraintLayout rateNowLater;
    public final LinearLayout ratingView;

    public final TextView neverButton;
    public final TextView laterButton;
    public final TextView rateButton;
    public final LinearLayout closeLayout;
    public final TextView closeButton;

    /**
     * Last value from RatingChangeListener. The rate button compares it with 4, so 3.5 stars lead
     * to the feedback text and 4.0 to the review flow.
     */
    public float rating = 0;

    /**
     * a valueAnimator(ValueAnimator.ofInt(0, 5)) that animate between 0 to 5 rating.
     */
    public ValueAnimator rampUpAnimator;
    /**
     * a valueAnimator(ValueAnimator.ofInt(5, 0)) that animate back from 5 to 0 rating.
     */
    public ValueAnimator rampDownAnimator;


    /**
     * Null until the review request succeeds; the rate button launches the review flow only when
     * it is set.
     */
    public ReviewInfo reviewInfo = null;
    public ReviewManager reviewManager;

    /**
     * Allows one repeat of the sweep. The end of the first ramp-down starts the ramp-up again and
     * clears this flag, and CloseClickListener sets it back for the next showing.
     */
    public boolean shouldAnimate = true;

    /**
     * Read only when check is true; false then leaves the never button at whatever visibility it
     * already has.
     */
    public boolean showNeverButton = true;



    /**
     * Constructor which instantiates the rating dialog.
     *
     * @param context Context provided by the constructor caller.
     * @param callback callback told when the rating flow ends
     */
    public AppRateDialog(Context context, RateCallback callback) {

        this.context = context;
        this.callback = callback;

        prefs = context.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The dialog and its views are created from the context as passed in; only the review
        // manager below uses the application context.
        dialog = new Dialog(context, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(0.7f);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);
        // Touches outside the dialog do not close it, and the back key is routed through
        // BackKeyListener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.rate_us_dialog);

        mainCard = dialog.findViewById(R.id.mainCard);
        titleText = dialog.findViewById(R.id.txt_title);
        messageText = dialog.findViewById(R.id.txt_msg);
        ratingBar = dialog.findViewById(R.id.ratingBar);
        feedbackText = dialog.findViewById(R.id.txt_feedback);
        rateNowLater = dialog.findViewById(R.id.rate_now_later);
        ratingView = dialog.findViewById(R.id.rating_view_lin);
        neverButton = dialog.findViewById(R.id.btn_never);
        laterButton = dialog.findViewById(R.id.btn_later);
        rateButton = dialog.findViewById(R.id.btn_rate);
        closeLayout = dialog.findViewById(R.id.close);
        closeButton = dialog.findViewById(R.id.btn_close);


        // Reassigns only the parameter, so this.context keeps the caller's context while the
        // review manager gets the application context when one exists.
        Context appContext = context.getApplicationContext();
        if (appContext != null) context = appContext;

        reviewManager = ReviewManagerFactory.create(context);

        // request the in-app review info
        Task<ReviewInfo> task = reviewManager.requestReviewFlow();

        // The request starts at construction so a ReviewInfo may be ready by the time the user
        // presses rate; a press before then finds reviewInfo null and skips the flow.
        task.addOnCompleteListener(new ReviewCompleteListener(this));

        ReviewFailureListener listener = new ReviewFailureListener(this);
        // A failure is also delivered to a separate listener on the main thread, which sets
        // reviewInfo to null.
        task.addOnFailureListener(TaskExecutors.MAIN_THREAD, listener);
    }


    /**
     * Shows the Rate us dialog when the conditions are met and returns whether it was shown.
     */
    public boolean showIfNeeded(Context context, boolean check) {

        // With check true every saved gate below applies and the showing is recorded. With check
        // false all gates are skipped, the dialog shows at once and the never button is hidden.
        this.context = context;

        // A new animator is made on each call, so the listeners added below belong only to this
        // showing.
        if (rampUpAnimator != null) {

            rampUpAnimator = ValueAnimator.ofInt(0, 5);
            rampUpAnimator.setDuration(700);
        } else {

            rampUpAnimator = ValueAnimator.ofInt(0, 5);
            rampUpAnimator.setDuration(700);
        }


        rampUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int value = (int) animation.getAnimatedValue();
                ratingBar.setRating(value);
            }
        });

        // Sweep order: ramp up 0 to 5, ramp down, then, while shouldAnimate is set, one more ramp
        // up and ramp down. That is four 700 ms legs, about 2.8 s, ending at 0 stars.
        rampUpAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Each ramp-up end builds a fresh ramp-down with its own listeners, so once
                // shouldAnimate is false the second ramp-down does not restart the sweep.
                if (rampDownAnimator != null) {

                    rampDownAnimator = ValueAnimator.ofInt(5, 0);
                    rampDownAnimator.setDuration(700);
                } else {

                    rampDownAnimator = ValueAnimator.ofInt(5, 0);
                    rampDownAnimator.setDuration(700);
                }

                rampDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        int value = (int) animation.getAnimatedValue();
                        ratingBar.setRating(value);
                    }
                });

                rampDownAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        if (shouldAnimate) {

                            rampUpAnimator.start();

                            shouldAnimate = false;
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                rampDownAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        rampUpAnimator.start();

        // A touch during either ramp means the user is rating, so the rate/later row appears and
        // the bar keeps at least one star; both ramps are then cancelled. Returning false lets the
        // bar still handle the touch and set the rating.
        ratingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (rampUpAnimator != null && rampUpAnimator.isRunning()) {

                    rateNowLater.setVisibility(View.VISIBLE);
                    ratingBar.setMinimumStars(1);
                } else if (rampDownAnimator != null && rampDownAnimator.isRunning()) {

                    rateNowLater.setVisibility(View.VISIBLE);
                    ratingBar.setMinimumStars(1);
                }

                if (rampUpAnimator != null) {

                    rampUpAnimator.cancel();
                }

                if (rampDownAnimator != null) {

                    rampDownAnimator.cancel();
                }

                return false;
            }
        });

        // Each gate applies only when check is true. A stored never_show flag stops every checked
        // showing.
        if (prefs.getBoolean("never_show", false) && check) {

            return false;
        }

        // Limits showings to one per 24 hours. launch_date_time is the time of the last checked
        // showing and defaults to 0, so the first call passes.
        if (System.currentTimeMillis() <= prefs.getLong("launch_date_time", 0) + 86400000 && check// 24 * 60 * 60 * 1000
        ) {

            return false;
        }

        // After Later, the next four calls that pass the 24-hour gate are skipped: later_count
        // goes 2, 3, 4, 5, and at 5 the flag and the count are reset so the fifth call can show.
        if (prefs.getBoolean("later_click", false) && check) {

            int count = prefs.getInt("later_count", 1);

            count++;

            prefsEditor.putInt("later_count", count).apply();

            if (count == 5) {

                prefsEditor.putBoolean("later_click", false).apply();
                prefsEditor.putInt("later_count", 1).apply();
            }

            return false;
        }

        // The empty branch means proceed. Checked showings stop once rate_count reaches 3, and the
        // rate button raises that count when launching the review flow throws.
        if (prefs.getInt("rate_count", 1) < 3 || !check
        ) {

        } else {

            return false;
        }

//show dialog

        if (check) {

            // Recorded only for checked showings, so a forced showing does not delay the next
            // automatic one.
            prefsEditor.putLong("launch_date_time", System.currentTimeMillis()).apply();
        }

        if (check) {

            if (showNeverButton) {

                neverButton.setVisibility(View.VISIBLE);
            }
        } else {

            neverButton.setVisibility(View.GONE);
        }

        // LaterButtonClickListener gets check, so only checked showings arm the Later skip.
        // RateButtonClickListener gets this call's context for the review flow.
        ratingBar.setOnRatingChangeListener(new RatingChangeListener(this));
        rateButton.setOnClickListener(new RateButtonClickListener(this, context));
        laterButton.setOnClickListener(new LaterButtonClickListener(this, check));
        neverButton.setOnClickListener(new NeverButtonClickListener(this));
        closeButton.setOnClickListener(new CloseClickListener(this));
        dialog.setOnKeyListener(new BackKeyListener(this));


        dialog.show();
        return true;
    }

    public interface RateCallback {
    }
}
