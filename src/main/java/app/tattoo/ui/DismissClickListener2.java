/*
 * Click handler that dismisses the activity's sticker dialog on every click. When built with type
 * 21 and the canvas's current shape is a placeholder image, it first calls removeSelected on the
 * canvas and clearShapeSelection on the tools fragment.
 */
package app.tattoo.ui;

import android.view.View;

import app.editor.ControlsHolderFragment;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class DismissClickListener2 implements View.OnClickListener {
    public final TattooMainActivity activity;
    public final int type;

    public DismissClickListener2(final TattooMainActivity activity, final int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onClick(final View view) {
        if (this.type == 21 && this.activity.canvasView.getCurrentShape().isPlaceholderImage()) {
            this.activity.canvasView.removeSelected();
            final ControlsHolderFragment toolsFragment = this.activity.toolsFragment;
            // The tools fragment may be absent, so the selection is cleared only when it exists;
            // the dialog is dismissed either way.
            if (toolsFragment != null) {
                toolsFragment.clearShapeSelection();
            }
        }
        this.activity.stickerDialog.dismiss();
    }
}
