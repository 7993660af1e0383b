/*
 * Applies a crop dialog result as the texture of the selected shape. When a shape is selected, its
 * state is recorded for history, the sticker named stickerName becomes its image source with the
 * given rotation, crop and flags, and action 85 runs. Nothing happens when no shape is selected.
 */
package app.tattoo.ui;

import android.graphics.RectF;

import ui.crop.CropDialog.CropCallback;
import app.editor.core.history.HistoryManager;
import app.ui.crop.ImageSource;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class StickerPlaceCallback2 implements CropCallback {
    public final TattooMainActivity.MainActivityShapeHost owner;
    public final String stickerName;

    public StickerPlaceCallback2(TattooMainActivity.MainActivityShapeHost owner, String stickerName) {
        this.owner = owner;
        this.stickerName = stickerName;
    }

    @Override
    public void onCropped(RectF crop, int rotation, boolean flipH, boolean flipV, boolean flipD, int[] shadow) {
        if (owner.activity.canvasView.selectedShapeId != -1) {
            // History is recorded before setTextureParams, so it holds the shape as it was before
            // this change.
            owner.activity.recordShapeHistory(
                    owner.activity.canvasView.getCurrentShape());

            owner.activity.canvasView.shapes.get(owner.activity.canvasView.selectedShapeId)
                    .setTextureParams(new ImageSource(stickerName), rotation, crop, flipV, flipD);
            owner.activity.doAction(85, HistoryManager.EditType.unspecified);
        }
    }
}
