/*
 * Applies a font chosen in the font dialog to the text layer selected on the canvas. The layer is
 * recorded in the activity's text history before its font is replaced.
 */
package app.tattoo.ui;

import o.c.a.g3.segments.SpanSet;
import app.fontpicker.FontDialogFragment;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class FontChangeListener implements FontDialogFragment.FontSelectionListener {
    public final TattooMainActivity mainActivity;

    public void onFontSelected(SpanSet spanSet) {
        TattooMainActivity tattooMainActivity = this.mainActivity;
        // A selectedTextId of -1 means no layer is selected, so the chosen font is dropped and
        // nothing is recorded.
        if (tattooMainActivity.canvasView.selectedTextId != -1) {
            TattooMainActivity tattooMainActivity2 = this.mainActivity;
            tattooMainActivity2.recordTextHistory(tattooMainActivity2.canvasView.getCurrentText());
            EditorModel editorModel = this.mainActivity.canvasView;
            editorModel.texts.get(editorModel.selectedTextId).setTextFont(spanSet);
        }
    }

    public FontChangeListener(TattooMainActivity tattooMainActivity) {
        this.mainActivity = tattooMainActivity;
    }
}
