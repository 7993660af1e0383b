/*
 * Dialog click handler that confirms deletion on TattooMyCreationActivity: it cancels the dialog,
 * then executes a new inner DeleteTask of the stored activity built with a null argument.
 */
package app.dialog.tattoo;

import android.content.DialogInterface;

import jalteno.fonttattoo.tattoodesign.activity.TattooMyCreationActivity;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final TattooMyCreationActivity activity;

    public DeleteConfirmListener(TattooMyCreationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        TattooMyCreationActivity.DeleteTask deleteTask = activity.new DeleteTask(null);
        deleteTask.execute();
    }
}
