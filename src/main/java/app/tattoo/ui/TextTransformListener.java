/*
 * Crop-dialog callback that applies the result to the activity's canvas: in text mode to the
 * selected text through applySource, otherwise to the selected shape through setTextureParams,
 * each time wrapping the stored string in an ImageSource. History is recorded for the item before
 * it changes, and an action code is sent to the activity afterwards.
 */
package app.tattoo.ui;

import android.graphics.RectF;

import ui.crop.CropDialog.CropCallback;
import app.editor.core.history.HistoryManager;
import app.ui.crop.ImageSource;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class TextTransformListener implements CropCallback {
    public final TattooMainActivity activity;
    /**
     * Fixed per instance; chooses between the text branch and the shape branch.
     */
    public final boolean textMode;
    public final String text;

    public TextTransformListener(final TattooMainActivity activity, final boolean textMode, final String text) {
        this.activity = activity;
        this.textMode = textMode;
        this.text = text;
    }

    @Override
    public void onCropped(final RectF rectF, final int n, final boolean b, final boolean b2, final boolean b3, final int[] array) {
        final HistoryManager.EditType unspecified = HistoryManager.EditType.unspecified;
        if (this.textMode) {
            // -1 means nothing is selected, so the result is dropped without recording history or
            // sending an action.
            if (this.activity.canvasView.selectedTextId == -1) {
                return;
            }
            // recordTextHistory receives the text before applySource changes it; the shape branch
            // keeps the same order.
            this.activity.recordTextHistory(this.activity.canvasView.getCurrentText());
            this.activity.canvasView.texts.get(this.activity.canvasView.selectedTextId).applySource(new ImageSource(this.text), n, rectF, b2, b3);
            // Action code 49 for texts and 85 for shapes, both with the unspecified edit type.
            this.activity.doAction(49, unspecified);
        }
        else {
            if (this.activity.canvasView.selectedShapeId == -1) {
                return;
            }
            this.activity.recordShapeHistory(this.activity.canvasView.getCurrentShape());
            this.activity.canvasView.shapes.get(this.activity.canvasView.selectedShapeId).setTextureParams(new ImageSource(this.text), n, rectF, b2, b3);
            this.activity.doAction(85, unspecified);
        }
    }
}
