package app.tattoo.ui;

import android.graphics.Color;

import app.editor.options.BgPickDialog;

/**
 * Keeps a link back to the click listener and, through its dialog field, to the
 * ColorPickerDialog2.
 */
public class BgPickCallback implements BgPickDialog.ResultCallback {
    public BgPickCallback(PickFromBgClickListener pickFromBgClickListener) {
        this.clickListener = pickFromBgClickListener;
    }

    public final PickFromBgClickListener clickListener;

    /**
     * The colour picked from the background goes to the colour picker, alpha included.
     */
    @Override
    public void onColorSelected(int color) {
        clickListener.dialog.colorPicker.setColor(color, Color.alpha(color));
    }
}
