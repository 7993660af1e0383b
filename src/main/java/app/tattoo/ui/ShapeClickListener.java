/*
 * On click, runs action 29 with the shape edit type and closes the sticker dialog. For shape id
 * 21, when the current shape is a placeholder image, that shape is removed first and the tools
 * fragment's shape selection, if the fragment exists, is cleared.
 */
package app.tattoo.ui;

import android.view.View;

import app.editor.core.history.HistoryManager;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class ShapeClickListener implements View.OnClickListener {
    public final TattooMainActivity activity;
    public final int shapeId;

    public ShapeClickListener(TattooMainActivity activity, int shapeId) {
        this.activity = activity;
        this.shapeId = shapeId;
    }

    @Override
    public void onClick(View view) {
        if (shapeId == 21
                && activity.canvasView.getCurrentShape().isPlaceholderImage()) {
            activity.canvasView.removeSelected();
            if (activity.toolsFragment != null)
                activity.toolsFragment.clearShapeSelection();
        }
        activity.doAction(29, HistoryManager.EditType.shape);
        activity.stickerDialog.dismiss();
    }
}
