package app.tattoo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import shared.support.common.util.Snippets;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

/**
 * Tints both dialog buttons with the accent color. It runs at show time because only then can the
 * buttons be fetched.
 */
public class AccentButtonsShowListener implements DialogInterface.OnShowListener {
    public final TattooMainActivity activity;
    public final AlertDialog dialog;

    public AccentButtonsShowListener(TattooMainActivity tattooMainActivity, AlertDialog alertDialog) {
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
