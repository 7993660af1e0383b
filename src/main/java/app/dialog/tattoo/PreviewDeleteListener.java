package app.dialog.tattoo;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertController;

import jalteno.fonttattoo.tattoodesign.activity.TattooPreviewActivity;
import jalteno.tattoomaker.fonttattoodesign.R;

/**
 * Asks for confirmation before deleting the shown tattoo.
 */
public final class PreviewDeleteListener implements View.OnClickListener {
    public final TattooPreviewActivity activity;

    @Override
    public final void onClick(View it) {
        d.b.c.h_2.a alertDialogBuilder = new d.b.c.h_2.a(this.activity, R.style.AlertDialogTheme);
        AlertController.AlertParams params = alertDialogBuilder.a;

        String message = "Want to delete this tattoo?";
        params.g = message;
        params.h = "YES";
        // Only YES deletes; NO just cancels the dialog through the shared no-op listener.
        params.i = new DeleteTattooListener(activity);
        DialogInterface.OnClickListener noOpDialogListener = NoOpDialogListener.instance;
        params.j = "NO";
        params.k = noOpDialogListener;
        alertDialogBuilder.a().show();
    }

    public PreviewDeleteListener(TattooPreviewActivity activity) {
        this.activity = activity;
    }
}
