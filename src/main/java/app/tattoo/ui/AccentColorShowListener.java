/*
 * Gives an AlertDialog's negative and positive buttons the accent colour when the dialog is shown.
 * The activity supplies the context for the colour lookup, and the dialog is the one whose buttons
 * change.
 */
package app.tattoo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class AccentColorShowListener implements DialogInterface.OnShowListener {
    public final TattooMainActivity activity;
    public final AlertDialog dialog;

    public AccentColorShowListener(TattooMainActivity tattooMainActivity, AlertDialog alertDialog) {
        this.activity = tattooMainActivity;
        this.dialog = alertDialog;
    }

    /**
     * Buttons can only be fetched after the dialog is shown, which is why the work runs in onShow.
     * The ids -2 and -1 are the negative and positive buttons.
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button button = this.dialog.getButton(-2);
        button.setTextColor(ContextCompat.getColor(this.activity, R.color.colorAccent));
        Button button2 = this.dialog.getButton(-1);
        button2.setTextColor(ContextCompat.getColor(this.activity, R.color.colorAccent));
    }
}
