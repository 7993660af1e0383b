/*
 * Recolors both dialog buttons with the accent color once the dialog is shown, because the buttons
 * can be fetched with getButton by the time onShow runs.
 */
package app.fontpicker;

import android.app.AlertDialog;
import android.content.DialogInterface;

import jalteno.tattoomaker.fonttattoodesign.R;

public class FontDialogShowListener implements DialogInterface.OnShowListener {
    public final FontListAdapter adapter;
    public final AlertDialog dialog;

    public FontDialogShowListener(FontListAdapter adapter, AlertDialog dialog) {
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(adapter.getContext().getResources().getColor(R.color.colorAccent));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(adapter.getContext().getResources().getColor(R.color.colorAccent));
    }
}
