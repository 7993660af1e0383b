/*
 * Dialog click handler that cancels the dialog and does nothing else, for whichever button it is
 * attached to.
 */
package app.dialog.tattoo;

import android.content.DialogInterface;

import jalteno.fonttattoo.tattoodesign.activity.TattooMyCreationActivity;

public class CancelDialogListener implements DialogInterface.OnClickListener {
    public CancelDialogListener(TattooMyCreationActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
