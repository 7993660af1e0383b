package app.tattoo.ui;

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
}
