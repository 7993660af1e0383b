package app.tattoo.ui;

import app.editor.options.EraseDialog;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

/**
 * Host of the erase dialog opened from the editor. On OK the dialog records the selected shape
 * and gives it the new masks.
 */
public class TattooEditorHost implements EraseDialog.EraseHost {
    public final TattooMainActivity activity;

    public TattooEditorHost(TattooMainActivity activity) {
        this.activity = activity;
    }
}
