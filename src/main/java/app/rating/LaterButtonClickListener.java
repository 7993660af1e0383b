/*
 * Handles Later by arming the skip counter that showIfNeeded reads, then closing through
 * closeButton.
 */
package app.rating;

import android.view.View;

public class LaterButtonClickListener implements View.OnClickListener {

    public final AppRateDialog rateDialog;
    /**
     * The check value of the showing; after a forced showing, Later only closes the dialog.
     */
    public final boolean laterEnabled;

    public LaterButtonClickListener(AppRateDialog rateDialog, boolean laterEnabled) {

        this.rateDialog = rateDialog;
        this.laterEnabled = laterEnabled;
    }

    @Override
    public void onClick(View view) {

        if (laterEnabled) {

            rateDialog.prefsEditor.putBoolean("later_click", true).apply();
        }
        rateDialog.closeButton.performClick();
    }
}
