/*
 * Opens a background colour-pick dialog on click. Its BgPickCallback later reaches the owning
 * ColorPickerDialog2 through the dialog field to set the picked colour.
 */
package app.tattoo.ui;

import android.view.View;

import app.editor.options.BgPickDialog;

public class PickFromBgClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        new BgPickDialog(dialog.contentView.getContext(), new BgPickCallback(PickFromBgClickListener.this)).show();
    }

    public final ColorPickerDialog2 dialog;

    public PickFromBgClickListener(ColorPickerDialog2 dialog) {
        this.dialog = dialog;
    }
}
