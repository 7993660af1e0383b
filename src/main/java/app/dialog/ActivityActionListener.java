/*
 * Dialog click handler that passes the stored activity, flag and callback to AppUtils.shouldRunNow
 * and calls the callback's onCancel only when that returns true; the dialog and the button index
 * are ignored.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import app.util.AppUtils;

public class ActivityActionListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final boolean flag;
    public final ConfirmCallback callback;

    public ActivityActionListener(Activity activity, boolean flag, ConfirmCallback callback) {
        this.activity = activity;
        this.flag = flag;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // When the network is back, onCancel proceeds, as in ConfirmActionListener.
        if (AppUtils.shouldRunNow(activity, flag, callback)) {
            callback.onCancel();
        }
    }
}
