package app.rating;

import com.willy.ratingbar.BaseRatingBar;

/**
 * Set as the rating bar's change listener in showIfNeeded, bound to one dialog.
 */
public class RatingChangeListener implements BaseRatingBar.OnRatingChangeListener {

    public final AppRateDialog rateDialog;

    public RatingChangeListener(AppRateDialog rateDialog) {

        this.rateDialog = rateDialog;
    }

    @Override
    public void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser) {

        // Every change is kept, so the rate button reads the stars shown.
        rateDialog.rating = rating;
    }
}
