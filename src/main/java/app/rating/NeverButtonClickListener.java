/*
 * Handles the rate dialog's never button: it stores never_show as true, then closes the dialog.
 */
package app.rating;

import android.view.View;

public class NeverButtonClickListener implements View.OnClickListener {

    public final AppRateDialog rateDialog;

    public NeverButtonClickListener(AppRateDialog rateDialog) {

        this.rateDialog = rateDialog;
    }

    @Override
    public void onClick(View view) {

        // never_show stops every checked showIfNeeded call from now on.
        rateDialog.prefsEditor.putBoolean("never_show", true).apply();
        // Clicking the close button reuses that button's own handler to close the dialog.
        rateDialog.closeButton.performClick();
    }
}
