/*
 * Dialog click handler with the same body as ActivityActionListener: it passes the stored
 * activity, flag and callback to AppUtils.shouldRunNow and calls onCancel only on a true result,
 * whatever button fired it.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import app.util.AppUtils;

public class ConfirmActionListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final boolean flag;
    public final ConfirmCallback callback;

    public ConfirmActionListener(Activity activity, boolean flag, ConfirmCallback callback) {
        this.activity = activity;
        this.flag = flag;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (AppUtils.shouldRunNow(activity, flag, callback)) {
            callback.onCancel();
        }
    }
}
