package app.rating;

/**
 * Set as the rating bar's change listener in showIfNeeded, bound to one dialog.
 */
public class RatingChangeListener implements e.h.a.b.a {

    public final AppRateDialog rateDialog;

    public RatingChangeListener(AppRateDialog rateDialog) {

        this.rateDialog = rateDialog;
    }

}
