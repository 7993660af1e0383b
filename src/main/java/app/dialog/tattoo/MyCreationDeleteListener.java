/*
 * View click handler on TattooMyCreationActivity: with no selected paths, null or empty, it shows
 * a short toast and stops; otherwise it opens a cancelable confirmation dialog whose Yes button
 * runs DeleteConfirmListener and whose No button runs CancelDialogListener.
 */
package app.dialog.tattoo;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import jalteno.fonttattoo.tattoodesign.activity.TattooMyCreationActivity;
import jalteno.tattoomaker.fonttattoodesign.R;

public final class MyCreationDeleteListener implements View.OnClickListener {
    public final TattooMyCreationActivity activity;

    @Override
    public final void onClick(View it) {
        if (this.activity.selectedPaths == null || this.activity.selectedPaths.size() <= 0) {
            Toast.makeText(this.activity, "No Tattoo Selected", Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.AlertDialogTheme);
        builder.setMessage("Want to delete this tattoo?");
        // Being cancelable, the dialog can be closed with the back key without deleting anything.
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DeleteConfirmListener(this.activity));
        builder.setNegativeButton("No", new CancelDialogListener(this.activity));
        builder.create().show();
    }

    public MyCreationDeleteListener(TattooMyCreationActivity activity) {
        this.activity = activity;
    }
}
