package app.tattoo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import shared.support.common.util.Snippets;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

/**
 * Same as AccentButtonsShowListener: once the given dialog is shown, both its buttons are tinted
 * with the accent color.
 */
public class AccentColorShowListener implements DialogInterface.OnShowListener {
    public final TattooMainActivity activity;
    public final AlertDialog dialog;

    public AccentColorShowListener(TattooMainActivity tattooMainActivity, AlertDialog alertDialog) {
        this.activity = tattooMainActivity;
        this.dialog = alertDialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button button = this.dialog.getButton(-2);
        Snippets.setButtonColor(this.activity, R.color.colorAccent, button);
        Button button2 = this.dialog.getButton(-1);
        Snippets.setButtonColor(this.activity, R.color.colorAccent, button2);
    }
}
