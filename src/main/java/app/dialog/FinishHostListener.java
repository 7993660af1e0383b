/*
 * Dialog click handler that calls finish on the stored activity for any button, without touching
 * the dialog itself.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;

public class FinishHostListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public FinishHostListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
