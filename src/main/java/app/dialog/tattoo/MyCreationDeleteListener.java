package app.dialog.tattoo;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertController;

import jalteno.fonttattoo.tattoodesign.activity.TattooMyCreationActivity;
import jalteno.tattoomaker.fonttattoodesign.R;

/**
 * Asks for confirmation before deleting the selected creations.
 */
public final class MyCreationDeleteListener implements View.OnClickListener {
    public final TattooMyCreationActivity activity;

    @Override
    public final void onClick(View it) {
        // A null or empty selection shows a toast and opens no dialog.
        if (this.activity.selectedPaths == null || this.activity.selectedPaths.size() <= 0) {
            Toast.makeText(this.activity, "No Tattoo Selected", Toast.LENGTH_SHORT).show();
            return;
        }
        d.b.c.h_2.a builder = new d.b.c.h_2.a(this.activity, R.style.AlertDialogTheme);
        AlertController.AlertParams params = builder.a;
        params.g = "Want to delete this tattoo?";
        params.n = true;
        params.h = "Yes";
        // Deletion runs only from DeleteConfirmListener; CancelDialogListener just closes the
        // dialog.
        params.i = new DeleteConfirmListener(this.activity);
        params.j = "No";
        params.k = new CancelDialogListener(this.activity);
        builder.a().show();
    }

    public MyCreationDeleteListener(TattooMyCreationActivity activity) {
        this.activity = activity;
    }
}
