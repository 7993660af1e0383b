/*
 * On click opens a ColorPickerDialog seeded with the current picker colour, passing an
 * AdvancedPickCallback that holds this listener and therefore its dialog.
 */
package app.tattoo.ui;

import android.view.View;

public class AdvancedClickListener implements View.OnClickListener {
    public final ColorPickerDialog2 dialog;

    public AdvancedClickListener(ColorPickerDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        new ColorPickerDialog(dialog.contentView.getContext(), dialog.colorPicker.getColor(), new AdvancedPickCallback(AdvancedClickListener.this)).show();
    }
}
