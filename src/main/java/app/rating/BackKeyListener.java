/*
 * Turns the back key into the close action: on release it stops both star ramps and clicks
 * closeButton, so back resets the dialog the same way close does.
 */
package app.rating;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class BackKeyListener implements DialogInterface.OnKeyListener {

    public final AppRateDialog rateDialog;

    public BackKeyListener(AppRateDialog rateDialog) {

        this.rateDialog = rateDialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acting only on ACTION_UP runs the close once per press; the down event is still consumed
        // by the return below.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            ValueAnimator rampUpAnimator = rateDialog.rampUpAnimator;
            if (rampUpAnimator != null) {

                rampUpAnimator.cancel();
            }

            ValueAnimator rampDownAnimator = rateDialog.rampDownAnimator;
            if (rampDownAnimator != null) {

                rampDownAnimator.cancel();
            }

            rateDialog.closeButton.performClick();
        }
        // Returning true for the back key consumes it, so the dialog's own back handling never runs.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
