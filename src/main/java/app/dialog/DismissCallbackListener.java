/*
 * Behaves like DialogDismissListener: each click calls onConfirm on the stored callback, then
 * dismisses the dialog, ignoring which button was pressed.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DismissCallbackListener implements DialogInterface.OnClickListener {
    public final ConfirmCallback callback;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.callback.onConfirm();
        dialog.dismiss();
    }

    public DismissCallbackListener(ConfirmCallback callback) {
        this.callback = callback;
    }
}
