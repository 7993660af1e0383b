/*
 * A Runnable that copies an imported image item into the picker's bounds and makes the copy the
 * picker's selection. It then moves the touch point to the centre of the bounds and samples the
 * colour again. If the picker has no bounds yet, it does nothing.
 */
package app.editor.options;

import android.graphics.RectF;

import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooImageShowPick;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooImportedImageList;

public class PickCopyTask implements Runnable {
    public final TattooImageShowPick pick;
    public final TattooImportedImageList.ImageItem source;

    public PickCopyTask(TattooImageShowPick pick, TattooImportedImageList.ImageItem source) {
        this.pick = pick;
        this.source = source;
    }

    @Override
    public final void run() {
        final RectF svdBounds = pick.bounds;
        if (svdBounds != null) {
            // Copy the source item into the picker's bounds and make it the selection
            final TattooImportedImageList.ImageItem newItem = source.owner.new ImageItem(svdBounds);
            newItem.fillType = source.fillType;
            newItem.color = source.color;
            newItem.sourceBitmap = source.sourceBitmap;
            // The bitmap reference is shared with the source, but source is duplicated with
            // copy(). A null source stays null.
            newItem.source = source.source != null ? source.source.copy() : null;
            newItem.selected = false;
            newItem.outlined = false;
            newItem.updateLayout();

            pick.selectedItem = newItem;
            // The touch point moves to the centre of the bounds before sampling. For example,
            // bounds (0,0,200,100) give (100,50).
            pick.touchPoint.set(pick.bounds.centerX(), pick.bounds.centerY());
            pick.updatePickedColor();
            pick.invalidate();
        }
    }
}
