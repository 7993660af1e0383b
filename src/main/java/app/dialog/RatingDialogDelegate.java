package app.dialog;

import android.app.Activity;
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
     * End of the rating flow: the dialog is shown when the user leaves the home screen
     * (TattooCategoryMainActivity.onBackPressed), so after rating the screen closes as asked.
     */
    public void onRateFinished() {
        ((Activity) context).finish();
    }
}
