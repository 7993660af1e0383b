/*
 * Dialog click handler that runs the callback's onConfirm first and only then dismisses the
 * dialog, for any button index.
 */
package app.dialog;

import android.content.DialogInterface;

public class DialogDismissListener implements DialogInterface.OnClickListener {
    public final ConfirmCallback callback;

    public DialogDismissListener(ConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onConfirm();
        dialog.dismiss();
    }
}
