package app.tattoo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import shared.ui.widget.util.ViewHelper;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

/**
 * Colours both dialog buttons. AlertDialog.getButton returns the buttons only once the dialog is
 * shown, which is why this runs in onShow.
 */
public class ButtonColorListener implements DialogInterface.OnShowListener {
    public final TattooMainActivity.MainActivityTabHost owner;
    public final AlertDialog dialog;

    public ButtonColorListener(TattooMainActivity.MainActivityTabHost owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        ViewHelper.setTextColorRes(owner.activity, R.color.colorAccent, button);
        button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        ViewHelper.setTextColorRes(owner.activity, R.color.colorAccent, button);
    }
}
