/*
 * View click handler on TattooPreviewActivity that asks before deleting: YES hands off to a new
 * DeleteTattooListener that removes the files and goes back, while NO uses the shared
 * NoOpDialogListener, which only cancels the dialog.
 */
package app.dialog.tattoo;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import jalteno.fonttattoo.tattoodesign.activity.TattooPreviewActivity;
import jalteno.tattoomaker.fonttattoodesign.R;

public final class PreviewDeleteListener implements View.OnClickListener {
    public final TattooPreviewActivity activity;

    @Override
    public final void onClick(View it) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity, R.style.AlertDialogTheme);

        String message = "Want to delete this tattoo?";
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("YES", new DeleteTattooListener(activity));
        // One instance serves every dialog because the listener has no fields.
        DialogInterface.OnClickListener noOpDialogListener = NoOpDialogListener.instance;
        alertDialogBuilder.setNegativeButton("NO", noOpDialogListener);
        alertDialogBuilder.create().show();
    }

    public PreviewDeleteListener(TattooPreviewActivity activity) {
        this.activity = activity;
    }
}
