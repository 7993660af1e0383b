package app.rating;

import android.util.Log;

public class ReviewFailureListener implements e.e.b.d.a.i.b {

    public final AppRateDialog rateDialog;

    public ReviewFailureListener(AppRateDialog rateDialog) {

        this.rateDialog = rateDialog;
    }

    @Override
    public void b(Exception error) {

        Log.e("review", "onFailure error :: " + error.getMessage());

        // Clearing reviewInfo sends the rate button down its no-review path, which still ends the
        // flow through onRateFinished.
        rateDialog.reviewInfo = null;
    }
}
