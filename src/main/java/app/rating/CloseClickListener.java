/*
 * Dismisses the dialog and resets its views and flags to the state that a fresh showing expects.
 */
package app.rating;

import android.view.View;

public class CloseClickListener implements View.OnClickListener {

    public final AppRateDialog rateDialog;

    public CloseClickListener(AppRateDialog rateDialog) {

        this.rateDialog = rateDialog;
    }

    @Override
    public void onClick(View view) {

        rateDialog.dialog.dismiss();

        // Rating 0 with a minimum of 0 empties the bar; a touch during the next sweep raises the
        // minimum to 1 again.
        rateDialog.shouldAnimate = true;
        rateDialog.ratingBar.setRating(0f);
        rateDialog.ratingBar.setMinimumStars(0);
        rateDialog.ratingView.setVisibility(View.VISIBLE);
        rateDialog.feedbackText.setVisibility(View.GONE);
        rateDialog.closeLayout.setVisibility(View.GONE);
        rateDialog.rateNowLater.setVisibility(View.GONE);

    }
}
