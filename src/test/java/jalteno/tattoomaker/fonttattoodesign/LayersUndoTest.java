/*
 * Robolectric tests of the editor's layers panel: the rows, their hide, lock, drag and delete
 * areas, multi-selection, merge, the edit popup, and how undo restores layer actions. Before each
 * test, doAction(1, ...) is called twice and the current text is kept after each call, so bottom
 * is the first text and top the second. The layers panel is then opened. Rows are found by the
 * TextLayer they show and are tapped with synthetic touch events at the centre of the hit
 * rectangles each LayerView exposes. The tests then assert the canvas child order, the layer
 * flags, toasts and the text and shape counts.
 */
package jalteno.tattoomaker.fonttattoodesign;

import host.Steps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.editor.core.history.HistoryManager;
import app.layers.view.LayerView;
import app.shape.ImageShapeView;
import app.tattoo.canvas.TextLayer;
import jalteno.fonttattoo.tattoodesign.TattooStorageUtils;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooOptionUi;
import jalteno.tattoomaker.fonttattoodesign.layers.TattooLayersHolder;

/** The layers panel and undo of layer actions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayersUndoTest {

    private TattooMainActivity activity;
    /**
     * Added first, so it sits at canvas child index 0, below top.
     */
    private TextLayer bottom;
    private TextLayer top;

    /** Opens the editor, adds two texts and opens the layers panel. */
    @Before
    public void openLayers() {
        activity = Steps.newDesign().get();
        // Each call makes the new text the canvas's current text, which is read straight away.
        activity.doAction(1, HistoryManager.EditType.unspecified);
        bottom = activity.canvasView.getCurrentText();
        activity.doAction(1, HistoryManager.EditType.unspecified);
        top = activity.canvasView.getCurrentText();
        activity.findViewById(R.id.action_layers).performClick();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Finds the row by the identity of its TextLayer and fails the test if no row shows it.
     */
    private LayerView row(TextLayer layer) {
        TattooLayersHolder holder = activity.layersHolder;
        for (int i = 0; i < holder.getChildCount(); i++) {
            LayerView row = (LayerView) holder.getChildAt(i);
            if (row.textLayer == layer) {
                return row;
            }
        }
        throw new AssertionError("no row");
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp, so no long press is involved.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(LayerView row, android.graphics.RectF area) {
        // A tap is a down and an up at the centre of the given hit area.
        touch(row, MotionEvent.ACTION_DOWN, area.centerX(), area.centerY());
        touch(row, MotionEvent.ACTION_UP, area.centerX(), area.centerY());
    }

    /** Selects both texts in the layers panel and confirms Merge. */
    private void mergeBothLayers() {
        // Selection mode has to be on before tapping selectionRect marks a row.
        activity.findViewById(R.id.layers_layout_selection).performClick();
        tap(row(top), row(top).selectionRect);
        tap(row(bottom), row(bottom).selectionRect);
        activity.findViewById(R.id.layers_layout_merge).performClick();
        // Merge asks for confirmation, and only the positive button carries it out.
        clickDialogYes();
    }

    private void clickDialogYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void rowsListTheTopmostLayerFirstAndHideAndLockIt() {
        assertEquals(2, activity.layersHolder.getChildCount());
        // The topmost layer is listed first, so its row has the smaller Y.
        assertTrue(row(top).getY() < row(bottom).getY());
        tap(row(top), row(top).hideRect);
        tap(row(top), row(top).lockRect);
        assertTrue(top.hidden);
        assertTrue(top.locked);
        assertFalse(bottom.hidden);
    }

    @Test
    public void draggingTheTopRowDownPutsItsLayerBelow() {
        LayerView row = row(top);
        // One row pitch; moving the drag handle down by one step places the top row below the
        // other.
        float step = TattooLayersHolder.itemHeight + TattooLayersHolder.itemSpacing;
        float x = row.dragRect.centerX(), y = row.dragRect.centerY();
        touch(row, MotionEvent.ACTION_DOWN, x, y);
        touch(row, MotionEvent.ACTION_MOVE, x, y + step);
        touch(row, MotionEvent.ACTION_UP, x, y + step);
        idle();
        // Canvas child 0 is the lowest layer, so top is now at the bottom.
        assertSame(top, activity.canvasView.getChildAt(0));
        assertSame(bottom, activity.canvasView.getChildAt(1));
        assertTrue(row(bottom).getY() < row(top).getY());
    }

    @Test
    public void deletingTheSelectedLayersIsUndoneInOneStep() {
        activity.findViewById(R.id.layers_layout_selection).performClick();
        tap(row(top), row(top).selectionRect);
        tap(row(bottom), row(bottom).selectionRect);
        activity.findViewById(R.id.layers_layout_delete).performClick();
        // Deleting both selected layers leaves no texts on the canvas.
        assertTrue(activity.canvasView.texts.isEmpty());
        activity.findViewById(R.id.action_undo).performClick();
        idle();
        assertEquals(2, activity.canvasView.texts.size());
        // Both come back in their old order.
        assertEquals(top.textReference, ((TextLayer) activity.canvasView.getChildAt(1)).textReference);
        assertEquals(bottom.textReference, ((TextLayer) activity.canvasView.getChildAt(0)).textReference);
    }

    @Test
    public void mergingTheSelectedLayersLeavesOneImageLayer() {
        mergeBothLayers();
        assertTrue(activity.canvasView.texts.isEmpty());
        // The merge replaces both texts with one image shape and leaves a single row.
        assertEquals(1, activity.canvasView.shapes.size());
        assertTrue(activity.canvasView.getChildAt(0) instanceof ImageShapeView);
        assertEquals(1, activity.layersHolder.getChildCount());
        // One undo takes the merge back: the image goes and both texts return.
        activity.findViewById(R.id.action_undo).performClick();
        idle();
        assertEquals(2, activity.canvasView.texts.size());
        assertTrue(activity.canvasView.shapes.isEmpty());
    }

    @Test
    public void mergingLayersThatDrawNothingSaysSoAndKeepsTheCanvasShown() {
        // Both texts are hidden before being selected.
        tap(row(top), row(top).hideRect);
        tap(row(bottom), row(bottom).hideRect);
        activity.findViewById(R.id.layers_layout_selection).performClick();
        tap(row(top), row(top).selectionRect);
        tap(row(bottom), row(bottom).selectionRect);
        // Hidden layers that are not selected on the canvas draw nothing.
        activity.canvasView.selectText(-1);
        activity.findViewById(R.id.layers_layout_merge).performClick();
        clickDialogYes();
        // Nothing was drawn, so the merge reports error_merge, the canvas stays visible, top is
        // not left in scaled rendering, and both texts stay.
        assertEquals(activity.getString(R.string.error_merge), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.canvasView.getVisibility());
        assertFalse(top.renderScaled);
        assertEquals(2, activity.canvasView.texts.size());
    }

    @Test
    public void mergingWhenTheImageCannotBeWrittenSaysSoAndKeepsTheLayers() throws Exception {
        // A file where the cache folder should be: the merged image cannot be written.
        File cache = new File(TattooStorageUtils.getStorageDirectory(activity, "assets"), "Quotes/.cache");
        // Deleting first lets touch create a plain file where the folder would go.
        FileUtils.deleteQuietly(cache);
        FileUtils.touch(cache);
        mergeBothLayers();
        // The merged image cannot be written, so the merge reports error_merge and neither removes
        // the texts nor adds a shape.
        assertEquals(activity.getString(R.string.error_merge), ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.canvasView.texts.size());
        assertTrue(activity.canvasView.shapes.isEmpty());
    }

    @Test
    public void editPopupFramesEveryLayerAndLeavesSelectionMode() {
        activity.findViewById(R.id.layers_layout_selection).performClick();
        tap(row(bottom), row(bottom).selectionRect);
        activity.findViewById(R.id.layers_layout_edit).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup options = (ViewGroup) popup.getContentView();
        // The first entry frames all layers, the second takes the frames off again.
        ((TattooOptionUi) options.getChildAt(0)).clickArea.performClick();
        // The first entry selects both layers, closes the popup and turns off the panel's editable
        // mode, so selection mode has to be entered again below.
        assertFalse(popup.isShowing());
        assertTrue(top.selected && bottom.selected);
        assertFalse(activity.layersHolder.editable);
        activity.findViewById(R.id.layers_layout_selection).performClick();
        tap(row(bottom), row(bottom).selectionRect);
        activity.findViewById(R.id.layers_layout_edit).performClick();
        popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ((TattooOptionUi) ((ViewGroup) popup.getContentView()).getChildAt(1)).clickArea.performClick();
        // The text selected on the canvas keeps its frame.
        assertTrue(top.selected);
        assertFalse(bottom.selected);
    }

    @Test
    public void undoIsEnabledOnlyWhileThereIsSomethingToUndo() {
        View undo = activity.findViewById(R.id.action_undo);
        // The row's delete button removes one layer; undo brings it back, then the adds go.
        tap(row(bottom), row(bottom).deleteRect);
        assertEquals(1, activity.canvasView.texts.size());
        undo.performClick();
        assertEquals(2, activity.canvasView.texts.size());
        undo.performClick();
        undo.performClick();
        assertTrue(activity.canvasView.texts.isEmpty());
        assertFalse(undo.isEnabled());
    }
}
