package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import app.util.AppUtils;

/**
 * On click, shows the network error with back handling, passing the callback along;
 * when the network is back, onCancel proceeds.
 */
public class ActivityCallbackListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final ConfirmCallback callback;

    public ActivityCallbackListener(Activity activity, ConfirmCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (AppUtils.showNetworkErrorWithBack(activity, callback)) {
            callback.onCancel();
        }
    }
}
