package app.dialog;

import android.content.Context;

import app.rating.AppRateDialog;

/**
 * The rate-us dialog's callback; RateButtonClickListener tells it when the rating flow ends.
 */
public class RatingDialogDelegate implements AppRateDialog.RateCallback {

    public final Context context;

    public RatingDialogDelegate(Context context) {
        this.context = context;
    }

    /**
     * End of the rating flow; the dialog closes itself, nothing more is done here.
     */
    public void onRateFinished() {
    }
}
