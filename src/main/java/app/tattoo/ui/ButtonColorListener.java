/*
 * When the dialog is shown, tints its negative and positive buttons with the accent color,
 * resolved through the save task's activity. This has to run on show, because
 * AlertDialog.getButton returns null until the dialog has been created.
 */
package app.tattoo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class ButtonColorListener implements DialogInterface.OnShowListener {
    public final TattooMainActivity.SaveImageTask owner;
    public final AlertDialog dialog;

    public ButtonColorListener(TattooMainActivity.SaveImageTask owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        button.setTextColor(ContextCompat.getColor(owner.activity, R.color.colorAccent));
        button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setTextColor(ContextCompat.getColor(owner.activity, R.color.colorAccent));
    }
}
