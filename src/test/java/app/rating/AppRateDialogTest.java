/*
 * Checks AppRateDialog's rules for showing and its star handling on a plain Activity. A checked
 * call to showIfNeeded is blocked by never, by later and by rate_count, while an unchecked call
 * shows regardless. A low rating shows the feedback text, and a high one runs a FakeReviewManager
 * review flow that reaches the delegate's onRateFinished. Tests pass a day by moving
 * launch_date_time back and rate by dispatching touch events to the rating bar.
 */
package app.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.play.core.review.testing.FakeReviewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.dialog.RatingDialogDelegate;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppRateDialogTest {

    private Activity activity;
    private AppRateDialog rate;
    /**
     * Set only by the delegate's onRateFinished.
     */
    private boolean finished;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        rate = new AppRateDialog(activity, new RatingDialogDelegate(activity) {
            @Override
            public void onRateFinished() {
                finished = true;
            }
        });
        // Runs the work posted while the dialog was constructed.
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The wall clock is not shadowed: a day passes by moving the last showing back a day. */
    private void dayPassed() {
        long last = rate.prefs.getLong("launch_date_time", 0);
        // 86400001 ms is one day plus 1 ms, so strictly more than a day has passed.
        rate.prefsEditor.putLong("launch_date_time", last - 86400001L).apply();
    }

    /** Shows the dialog and runs its first frame: laid out, star ramp running. */
    private void show() {
        assertTrue(rate.showIfNeeded(activity, true));
        // Runs one posted task so the dialog is laid out before any touch.
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /** Touches the given star of the rating bar (1-based), as a user would. */
    private void touchStar(int star) {
        View bar = rate.ratingBar;
        // Aims at the middle of the star's fifth of the bar; for example, star 2 on a 500 px bar
        // gives x = 500 * 1.5 / 5 = 150.
        float x = bar.getWidth() * (star - 0.5f) / 5, y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void neverStopsCheckedShowings() {
        assertTrue(rate.showIfNeeded(activity, true));
        rate.neverButton.performClick();
        assertFalse(rate.dialog.isShowing());
        dayPassed();
        assertFalse(rate.showIfNeeded(activity, true));
        // An unchecked call still shows after never.
        assertTrue(rate.showIfNeeded(activity, false));
    }

    @Test
    public void laterWaitsADayThenSkipsFourCheckedCalls() {
        assertTrue(rate.showIfNeeded(activity, true));
        rate.laterButton.performClick();
        // On the same day, later blocks a checked showing.
        assertFalse(rate.showIfNeeded(activity, true));
        dayPassed();
        // After the day has passed, four more checked calls are skipped and the fifth shows.
        for (int i = 0; i < 4; i++) assertFalse(rate.showIfNeeded(activity, true));
        assertTrue(rate.showIfNeeded(activity, true));
    }

    @Test
    public void rateCountOfThreeStopsCheckedShowings() {
        rate.prefsEditor.putInt("rate_count", 3).apply();
        assertFalse(rate.showIfNeeded(activity, true));
        // An unchecked call shows whatever rate_count holds.
        assertTrue(rate.showIfNeeded(activity, false));
    }

    @Test
    public void lowRatingShowsFeedback() {
        show();
        touchStar(2);
        assertEquals(2f, rate.rating, 0f);
        assertEquals(View.VISIBLE, rate.rateNowLater.getVisibility());
        rate.rateButton.performClick();
        // A low rating keeps the dialog open with the feedback field shown, and onRateFinished is
        // not called.
        assertTrue(rate.dialog.isShowing());
        assertEquals(View.VISIBLE, rate.feedbackText.getVisibility());
        assertFalse(finished);
    }

    @Test
    public void highRatingRunsTheReviewFlow() {
        FakeReviewManager reviews = new FakeReviewManager(activity);
        rate.reviewManager = reviews;
        // The fake manager and its review info let the rate button run the flow without the Play
        // service.
        rate.reviewInfo = reviews.requestReviewFlow().getResult();
        show();
        touchStar(5);
        assertEquals(5f, rate.rating, 0f);
        rate.rateButton.performClick();
        idle();
        assertTrue(finished);
        assertFalse(rate.dialog.isShowing());
        assertEquals(1, rate.prefs.getInt("rate_count", 1));
    }
}
