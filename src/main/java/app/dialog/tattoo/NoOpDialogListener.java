/*
 * Dialog click handler that just cancels the dialog; it holds no state, so the shared instance
 * serves every dialog.
 */
package app.dialog.tattoo;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener {

    public static final NoOpDialogListener instance = new NoOpDialogListener();

    public NoOpDialogListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        dialog.cancel();
    }
}
