/*
 * Tints both buttons of an AlertDialog with the app's accent colour as soon as the dialog appears.
 * It keeps the activity, which is used only to resolve the colour resource, and the dialog whose
 * buttons it recolours.
 */
package app.tattoo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class AccentButtonsShowListener implements DialogInterface.OnShowListener {
    public final TattooMainActivity activity;
    public final AlertDialog dialog;

    public AccentButtonsShowListener(TattooMainActivity tattooMainActivity, AlertDialog alertDialog) {
        this.activity = tattooMainActivity;
        this.dialog = alertDialog;
    }

    /**
     * The dialog's buttons exist only once it is shown, so the tint is applied here rather than in
     * the constructor. In Android, -2 is the negative button and -1 is the positive button.
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button button = this.dialog.getButton(-2);
        button.setTextColor(ContextCompat.getColor(this.activity, R.color.colorAccent));
        Button button2 = this.dialog.getButton(-1);
        button2.setTextColor(ContextCompat.getColor(this.activity, R.color.colorAccent));
    }
}
