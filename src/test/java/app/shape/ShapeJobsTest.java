/*
 * Drives the shape tab of the editor the way a user does, through the activity's doAction ids, the
 * panels they open, dialogs and touch events, and checks the layers that result on the canvas and
 * in their saved bundles. Each test opens a fresh design, then chains helpers: addPhoto answers
 * the gallery request with a generated PNG and accepts the crop dialog, panel fetches the option
 * fragment once pending work has run, and touch and drag send MotionEvents straight to a view.
 * Because the main looper is paused, idle must run after every step that posts work (fragment
 * commits, dialogs, activity results) before the test inspects its outcome.
 */
package app.shape;

import static host.Steps.find;
import host.Steps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import app.editor.OptionEditFragment;
import app.editor.core.history.HistoryManager;
import app.editor.options.ButtonView;
import app.editor.options.MaskEditorView;
import app.editor.options.RemoveColorTools;
import app.editor.options.SliderView;
import app.editor.options.TextureSelectorView;
import app.editor.options.ToggleRow;
import app.tattoo.ui.ColorPickerDialog2;
import app.tattoo.ui.GraphicsUtils;
import app.ui.crop.ImageSource;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;
import jalteno.tattoomaker.fonttattoodesign.controls.TattooSegmentedSelector;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooOptionUi;

/**
 * Shapes, images and drawing, each job started from the editor as the user starts it
 * (the shape tab's doAction ids, their panels and dialogs), plus the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ShapeJobsTest {

    /**
     * Replaced before each test by openEditor, so no layer or panel state carries over between
     * tests.
     */
    private TattooMainActivity activity;

    @Before
    public void openEditor() {
        // The permission is granted before the design opens, so any check the editor makes for it
        // passes during the gallery steps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        activity = Steps.newDesign().get();
    }

    private void idle() {
        // This runs everything posted to the paused main looper, including delayed tasks that fall
        // due within one second of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A 200x100 red PNG answered to the gallery request the editor just made. */
    private void answerGallery() throws Exception {
        // The PNG is written to the cache dir and answered as a file Uri. Its 2:1 size is what the
        // aspect checks below depend on.
        File png = new File(activity.getCacheDir(), "pick.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This takes the startActivityForResult request most recently recorded by Robolectric. The
        // action assert confirms that the previous step asked to pick content. If no request was
        // made, the lookup yields nothing and the test fails here.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // The result is delivered against the same request intent, so it reaches the request code
        // the editor used.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idle();
    }

    private ImageShapeView addPhoto() throws Exception {
        // Id 29 starts the gallery request. The answer then opens a crop dialog on the new layer,
        // and that layer ends up as the canvas's current shape.
        activity.doAction(29, HistoryManager.EditType.shape);
        idle();
        answerGallery();
        // The crop dialog opens on the new layer; OK keeps the whole image.
        ShadowDialog.getLatestDialog().findViewById(R.id.crop_ok).performClick();
        idle();
        return activity.canvasView.getCurrentShape();
    }

    @Test
    public void photoFromTheGalleryBecomesASelectedImageLayerAt75PercentFit() throws Exception {
        ImageShapeView shape = addPhoto();
        assertNotNull(shape);
        assertEquals(2, shape.getShapeType());
        // Example: with a long side of 800 px the layer is 600 wide, and the 200x100 source makes
        // it 300 high. The tolerance of 1 absorbs the int truncation.
        int longSide = Math.max(TattooMainActivity.canvasInfo.getContainerWidth(), TattooMainActivity.canvasInfo.getContainerHeight());
        assertEquals((int) (longSide * 0.75f), shape.shapeWidth, 1);
        assertEquals(shape.shapeWidth / 2, shape.shapeHeight, 1);
    }

    private OptionEditFragment panel() {
        idle();
        // The idle first lets the pending fragment transaction commit, so the lookup by tag finds
        // the panel.
        return (OptionEditFragment) activity.getSupportFragmentManager().findFragmentByTag("option_expand");
    }

        /**
         * Down time, event time and meta state are all 0. The coordinates are in the target view's
         * own space, since the event goes directly to that view's dispatchTouchEvent.
         */
        private void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The midpoint move gives handlers an intermediate step, so the gesture reads as a real drag
     * rather than a jump from down to up.
     */
    private void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    @Test
    public void geometricShapeFromThePickerBecomesAShapeLayer() {
        activity.doAction(-60, HistoryManager.EditType.shape);
        OptionEditFragment panel = panel();
        ButtonView shapeButton = find(panel.controlsLayout, ButtonView.class);
        // The corner row (label, then slider) shows for the rect only, and each pick sets it to 0.
        View corner = panel.controlsLayout.getChildAt(panel.controlsLayout.indexOfChild(shapeButton) + 3);
        SliderView cornerSlider = (SliderView) panel.controlsLayout.getChildAt(panel.controlsLayout.indexOfChild(corner) + 1);
        assertEquals(View.VISIBLE, corner.getVisibility());
        // A non-zero value here means the 0 read after the pick proves that picking a shape resets
        // it.
        cornerSlider.setBarValue(30);
        shapeButton.performClick();
        idle();
        // The picker lists the shapes in ShapeType order; the user taps the third one.
        GridLayout grid = ShadowDialog.getLatestDialog().findViewById(R.id.insertShapes);
        grid.getChildAt(2).performClick();
        // The grid lists the shapes in enum order, so child 2 corresponds to values()[2].
        ShapePath.ShapeType picked = ShapePath.ShapeType.values()[2];
        assertEquals(picked, activity.editedText.shape.type);
        assertEquals(View.GONE, corner.getVisibility());
        assertEquals(0, cornerSlider.getBarValue());
        panel.doneButton.performClick();
        idle();
        ImageShapeView shape = activity.canvasView.getCurrentShape();
        assertEquals(5, shape.getShapeType());
        // The shape page shows the selected shape's options at once.
        assertEquals(View.VISIBLE, activity.toolsFragment.shapesFragment.rootView.findViewById(R.id.shape_selected).getVisibility());
        // The saved layer keeps the picked type by its enum name, inside a nested bundle.
        assertEquals(picked.name(), shape.saveState().getBundle("qUDmYrz").getString("mfp2JbFB"));
        // Edit shape (-89) opens the same shape again and Done redraws that layer.
        activity.doAction(-89, HistoryManager.EditType.shape);
        panel = panel();
        assertSame(shape, activity.editedText.host);
        assertEquals(picked, activity.editedText.shape.type);
        panel.doneButton.performClick();
        idle();
        assertEquals(1, activity.canvasView.shapes.size());
    }

    /** Draws the shape once so its handles sit at its corners. */
    private ImageShapeView drawn(ImageShapeView shape) {
        // Only the side effect matters: drawing once places the handles. The 10x10 bitmap is
        // discarded.
        shape.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        return shape;
    }

    @Test
    public void theCanvasMovesResizesAndRotatesTheSelectedImage() throws Exception {
        ImageShapeView shape = drawn(addPhoto());
        View canvas = activity.canvasView;
        // Fixed coordinates let every touch point below be computed from the position and the
        // size.
        shape.setX(40);
        shape.setY(60);
        float w = shape.shapeWidth, h = shape.shapeHeight;
        // Move: a drag inside the box.
        drag(canvas, 40 + w / 2, 60 + h / 2, 70 + w / 2, 80 + h / 2);
        assertEquals(70, shape.getX(), 1);
        assertEquals(80, shape.getY(), 1);
        // Right edge handle: only the width changes.
        drawn(shape);
        // The right-edge handle sits at (x + w, y + h / 2). Moving it 20 px left makes the width w
        // - 20 and leaves the height unchanged.
        drag(canvas, 70 + w, 80 + h / 2, 50 + w, 80 + h / 2);
        assertEquals(w - 20, shape.shapeWidth, 1);
        assertEquals(h, shape.shapeHeight, 1);
        // Corner handle: both sides scale together.
        w = shape.shapeWidth;
        drawn(shape);
        // The bottom-right corner moves halfway toward the top-left, so the height halves
        // (tolerance 2 px) and the width-to-height ratio stays within 0.02.
        drag(canvas, shape.getX() + w, shape.getY() + h, shape.getX() + w * 0.5f, shape.getY() + h * 0.5f);
        assertEquals(w / h, shape.shapeWidth / shape.shapeHeight, 0.02);
        assertEquals(h * 0.5f, shape.shapeHeight, 2);
        // Rotate handle (beyond the bottom-left corner): turned by about 88 degrees about the
        // centre, the angle snaps to a right angle.
        drawn(shape);
        float cx = shape.getX() + shape.shapeWidth / 2, cy = shape.getY() + shape.shapeHeight / 2;
        float hx = shape.getX() + shape.rotateHandle.x, hy = shape.getY() + shape.rotateHandle.y;
        double turn = Math.toRadians(88);
        // This is the standard 2D rotation of the handle point about the layer centre. Turning by
        // 88 degrees stops 2 short of 90, inside the snap window, and the sign depends on screen
        // axes, hence the abs.
        float tx = (float) (cx + (hx - cx) * Math.cos(turn) - (hy - cy) * Math.sin(turn));
        float ty = (float) (cy + (hx - cx) * Math.sin(turn) + (hy - cy) * Math.cos(turn));
        touch(canvas, MotionEvent.ACTION_DOWN, hx, hy);
        touch(canvas, MotionEvent.ACTION_MOVE, tx, ty);
        touch(canvas, MotionEvent.ACTION_UP, tx, ty);
        assertEquals(90, Math.abs(shape.rotation));
        // A tap on empty canvas deselects.
        touch(canvas, MotionEvent.ACTION_DOWN, 2, canvas.getHeight() - 2);
        touch(canvas, MotionEvent.ACTION_UP, 2, canvas.getHeight() - 2);
        assertEquals(-1, activity.canvasView.selectedShapeId);
        assertFalse(shape.selected);
    }

    @Test
    public void geometricShapeHasEightAnchorsEdgesResizeOneSideCornersKeepTheRatio() {
        activity.doAction(-60, HistoryManager.EditType.shape);
        panel();
        ShapeEditView editor = activity.editedText;
        assertEquals(8, editor.anchors.size());
        RectF start = new RectF(editor.bounds);
        // Dragging the right-edge midpoint 40 px right widens the bounds by 40 and leaves the
        // height as it was.
        drag(editor, start.right, start.centerY(), start.right + 40, start.centerY());
        assertEquals(start.width() + 40, editor.bounds.width(), 1);
        assertEquals(start.height(), editor.bounds.height(), 1);
        RectF wide = new RectF(editor.bounds);
        // Dragging the bottom-right corner left by half the width rescales both sides. The ratio
        // holds within 0.01 and the left edge stays within 1 px.
        drag(editor, wide.right, wide.bottom, wide.right - wide.width() / 2, wide.bottom);
        assertEquals(wide.width() / wide.height(), editor.bounds.width() / editor.bounds.height(), 0.01);
        assertEquals(wide.left, editor.bounds.left, 1);
    }

    @Test
    public void rotationSnapsWithinThreeDegreesOfARightAngle() {
        // A bare layer with an empty ImageSource is enough to test rotateToAngle without going
        // through the editor flow.
        ImageShapeView shape = new ImageShapeView(activity, 2, new ImageSource(), 100, 100, "ref");
        // 93 is 3 degrees from 90 and snaps to 90; -178 is 2 from -180 and snaps to -180. 80 is 10
        // degrees from 90, so it is kept as it is.
        shape.rotateToAngle(93, true);
        assertEquals(90, shape.rotation);
        shape.rotateToAngle(-178, true);
        assertEquals(-180, shape.rotation);
        shape.rotateToAngle(80, true);
        assertEquals(80, shape.rotation);
    }

    @Test
    public void cropAgainStoresCircleFlipAndCropRotationOnTheImage() throws Exception {
        ImageShapeView shape = addPhoto();
        float width = shape.shapeWidth, height = shape.shapeHeight;
        // Id 67 reopens the crop dialog on the selected image. The circle, clockwise rotation and
        // horizontal flip buttons are pressed before OK.
        activity.doAction(67, HistoryManager.EditType.shape);
        idle();
        Dialog crop = ShadowDialog.getLatestDialog();
        crop.findViewById(R.id.crop_circle).performClick();
        crop.findViewById(R.id.crop_rot_cw).performClick();
        crop.findViewById(R.id.crop_flip_h).performClick();
        crop.findViewById(R.id.crop_ok).performClick();
        idle();
        assertTrue(shape.cropToOval);
        assertTrue(shape.flipHorizontal);
        assertEquals(90, shape.cropRotation);
        // The crop's quarter turn is stored as cropRotation, and the layer's own rotation stays 0.
        assertEquals(0, shape.rotation);
        // A quarter turn swaps the sides of the layer.
        assertEquals(width / height, shape.shapeHeight / shape.shapeWidth, 0.05);
    }

    @Test
    public void duplicateToFrontAlignAndDeleteWorkOnTheSelectedLayer() throws Exception {
        ImageShapeView first = addPhoto();
        first.setX(5);
        // Id 24 duplicates the layer and makes the copy current. So the first layer must be
        // selected again before the front and align steps act on it.
        activity.doAction(24, HistoryManager.EditType.shape);
        assertEquals(2, activity.canvasView.shapes.size());
        ImageShapeView copy = activity.canvasView.getCurrentShape();
        assertNotSame(first, copy);
        assertEquals(first.shapeWidth, copy.shapeWidth, 0.5);
        activity.canvasView.selectShape(first.layerId);
        activity.doAction(28, HistoryManager.EditType.shape);
        // Id 28 moves the layer to the last child index, which is drawn on top.
        assertEquals(activity.canvasView.getChildCount() - 1, activity.canvasView.indexOfChild(first));
        activity.doAction(45, HistoryManager.EditType.shape);
        // Id 45 centres the layer horizontally: x = (canvas width - layer width) / 2.
        assertEquals((activity.canvasView.getWidth() - first.shapeWidth) / 2, first.getX(), 1);
        // Id 23 removes the selected layer from the list and also detaches it from the canvas.
        activity.doAction(23, HistoryManager.EditType.shape);
        assertEquals(1, activity.canvasView.shapes.size());
        assertNull(first.getParent());
    }

    @Test
    public void replaceTakesANewPhotoIntoTheSelectedImage() throws Exception {
        ImageShapeView shape = addPhoto();
        String before = shape.getImageSource().path;
        // Id 22 runs the same gallery and crop flow as adding a photo, but it keeps one layer and
        // changes that layer's source path.
        activity.doAction(22, HistoryManager.EditType.shape);
        idle();
        answerGallery();
        ShadowDialog.getLatestDialog().findViewById(R.id.crop_ok).performClick();
        idle();
        assertEquals(1, activity.canvasView.shapes.size());
        assertNotEquals(before, activity.canvasView.getCurrentShape().getImageSource().path);
    }

    @Test
    public void eraseStoresTheBrushMaskOnTheImageAndSavesKeepIt() throws Exception {
        // The image has been drawn on the canvas before the user opens the tool.
        ImageShapeView shape = drawn(addPhoto());
        // Id 81 opens the erase dialog, with the mask editor inside its content view.
        activity.doAction(81, HistoryManager.EditType.shape);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        MaskEditorView editor = find((ViewGroup) dialog.findViewById(R.id.erase_bmp_content), MaskEditorView.class);
        // If the dialog's editor has not been laid out, it is given 300x300 by hand so that its
        // centre coordinates mean something.
        if (editor.getWidth() == 0) {
            editor.layout(0, 0, 300, 300);
        }
        editor.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        float cx = editor.getWidth() / 2f, cy = editor.getHeight() / 2f;
        // One brush stroke across the centre gives the first mask.
        drag(editor, cx - 20, cy, cx + 20, cy + 10);
        idle();
        // A circle selection, inverted: everything outside it is erased (even-odd fill).
        dialog.findViewById(R.id.erase_sel).performClick();
        dialog.findViewById(R.id.sel_type_circle).performClick();
        dialog.findViewById(R.id.sel_remove_invert).performClick();
        // The inverted circle selection adds a second mask (count 2). Undo takes it off, and
        // pressing invert again adds it back before OK copies the masks to the image.
        assertEquals(2, editor.maskStack.getCount());
        dialog.findViewById(R.id.erase_bmp_undo).performClick();
        assertEquals(1, editor.maskStack.getCount());
        dialog.findViewById(R.id.sel_remove_invert).performClick();
        dialog.findViewById(R.id.erase_bmp_ok).performClick();
        idle();
        assertEquals(2, shape.getBmpPathMasks().shapes.size());
        // The masks go into the saved layer and replay from it.
        ImageShapeView copy = new ImageShapeView(activity, shape.saveState(), true, "copy");
        for (int i = 0; i < 2; i++) {
            PathRecorder original = shape.getBmpPathMasks().shapes.get(i).path;
            PathRecorder replayed = copy.getBmpPathMasks().shapes.get(i).path;
            assertEquals(original.commands.size(), replayed.commands.size());
            assertEquals(original.fillType, replayed.fillType);
            assertFalse(replayed.isEmpty());
        }
        assertEquals(1, copy.getBmpPathMasks().shapes.get(1).path.fillType);
    }

    @Test
    public void bezierShapeIsAddedAndOpensAgainWithItsCurves() {
        // Id -82 opens the bezier editor with one curve, and the duplicate button adds a second
        // curve. Id -88 later reopens the saved layer with both curves.
        activity.doAction(-82, HistoryManager.EditType.shape);
        OptionEditFragment panel = panel();
        assertEquals(1, activity.beziersView.beziers.size());
        panel.controlsLayout.findViewById(R.id.bezier_duplicate).performClick();
        assertEquals(2, activity.beziersView.beziers.size());
        panel.doneButton.performClick();
        idle();
        ImageShapeView shape = activity.canvasView.getCurrentShape();
        assertEquals(4, shape.getShapeType());
        assertNotNull(shape.bezierShapeData.getStringArrayList("BcR2"));
        activity.doAction(-88, HistoryManager.EditType.shape);
        panel();
        assertSame(shape, activity.beziersView.savedHost);
        assertEquals(2, activity.beziersView.beziers.size());
    }

    @Test
    public void inMoveModeTheCurveTouchedIsTheOneDragged() {
        activity.doAction(-82, HistoryManager.EditType.shape);
        panel().controlsLayout.findViewById(R.id.bezier_duplicate).performClick();
        BezierView view = activity.beziersView;
        view.setCurrMode(BezierView.Mode.moveB);
        // Just up and left of the original's first node, out of the copy's reach.
        float near = GraphicsUtils.dpToPx(8);
        float x = view.beziers.get(0).nodes.head.x - near, y = view.beziers.get(0).nodes.head.y - near;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + 30, y + 20);
        touch(view, MotionEvent.ACTION_UP, x + 30, y + 20);
        assertEquals(x + near + 30, view.beziers.get(0).nodes.head.x, 0.01f);
        assertEquals(y + near + 20, view.beziers.get(0).nodes.head.y, 0.01f);
    }

    @Test
    public void arrowIsAddedAndASavedArrowOpensAgain() {
        // Id -84 opens the arrow panel. The listener is called directly with index 2, which the
        // saved arrow bundle then stores as its int.
        activity.doAction(-84, HistoryManager.EditType.shape);
        OptionEditFragment panel = panel();
        // The second selector holds the end head; the user picks the third kind.
        TattooSegmentedSelector endHeads = (TattooSegmentedSelector) panel.controlsLayout.getChildAt(1);
        endHeads.listener.onSegmentSelected(2);
        panel.doneButton.performClick();
        idle();
        ImageShapeView shape = activity.canvasView.getCurrentShape();
        assertEquals(6, shape.getShapeType());
        Bundle arrow = shape.arrowData;
        assertNotNull(arrow.getStringArrayList("7fQv5"));
        assertEquals(2, arrow.getInt("tZP1b"));
        // Reopening a saved arrow (once its style was null: a NullPointerException).
        activity.doAction(-90, HistoryManager.EditType.shape);
        panel();
        assertSame(shape, activity.shapeEditor.savedState);
        assertEquals(arrow.getStringArrayList("7fQv5"), activity.shapeEditor.saveState().getStringArrayList("7fQv5"));
    }

    @Test
    public void perspectiveCornerDragTiltsTheImage() throws Exception {
        ImageShapeView shape = addPhoto();
        // Id -83 shows the perspective editor over the image.
        activity.doAction(-83, HistoryManager.EditType.shape);
        panel();
        PerspectiveView perspective = activity.shapePerspectiveEditor;
        assertEquals(View.VISIBLE, perspective.getVisibility());
        float x = shape.getX(), y = shape.getY();
        // The top-left corner is dragged by 20% of the width and 10% of the height. The corner's x
        // is stored as a fraction of the width, hence 0.2.
        drag(perspective, x, y, x + shape.shapeWidth * 0.2f, y + shape.shapeHeight * 0.1f);
        assertTrue(shape.perspectiveEnabled);
        assertEquals(0.2f, shape.perspectiveCorner1.x, 0.05);
    }

    @Test
    public void strokePanelAppliesAndCancelRestoresTheOpeningState() throws Exception {
        ImageShapeView shape = addPhoto();
        // Id 27 opens the stroke panel. Changes apply at once, and Cancel undoes them back to the
        // state when the panel opened.
        activity.doAction(27, HistoryManager.EditType.shape);
        OptionEditFragment panel = panel();
        find(panel.controlsLayout, ToggleRow.class).toggle.setChecked(true);
        assertTrue(shape.getStrokeEnabled());
        find(panel.controlsLayout, SliderView.class).setValueFromUser(12);
        assertEquals(12, shape.getStrokeRadius());
        panel.cancelButton.performClick();
        idle();
        assertFalse(shape.getStrokeEnabled());
    }

    @Test
    public void adjustPanelFeedsHueSaturationBrightnessContrastToTheColourFilter() throws Exception {
        ImageShapeView shape = addPhoto();
        activity.doAction(57, HistoryManager.EditType.shape);
        OptionEditFragment panel = panel();
        ViewGroup controls = panel.controlsLayout;
        // Rows and bars alternate: hue, saturation, brightness, contrast.
        ((SliderView) controls.getChildAt(5)).setValueFromUser(40);
        assertEquals(40, shape.getBrightness());
        assertNotNull(shape.colorFilter);
        panel.doneButton.performClick();
        idle();
        assertEquals(40, shape.saveState().getInt("wYdWdLnz"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void removeColourTakesTheColourPickedOnTheImage() throws Exception {
        // The image has been drawn on the canvas before the user opens the tool.
        ImageShapeView shape = drawn(addPhoto());
        // Id 52 opens the remove-colour panel, and the toggle enables it before the pick button
        // shows the picker.
        activity.doAction(52, HistoryManager.EditType.shape);
        OptionEditFragment panel = panel();
        find(panel.controlsLayout, ToggleRow.class).toggle.setChecked(true);
        panel.controlsLayout.findViewById(R.id.remCol_pick).performClick();
        assertEquals(View.VISIBLE, activity.colorPicker.getVisibility());
        // The pick panel's button takes the colour under the picker.
        ViewGroup pickPanel = (ViewGroup) panel.controlsLayout.getChildAt(panel.controlsLayout.getChildCount() - 1);
        assertEquals(View.VISIBLE, pickPanel.getVisibility());
        pickPanel.getChildAt(0).performClick();
        assertTrue(shape.removeColorEnabled);
        assertEquals(Color.RED, shape.getRemoveColorPairs(false).get(0).color);
        ArrayList<String> saved = shape.saveState().getStringArrayList("shapeRemoveColorCT");
        // The saved list holds each colour as a decimal int string, and the entry just picked
        // comes first.
        assertEquals(String.valueOf(Color.RED), saved.get(0));
        // The swatch opens the colour picker; its OK changes the current entry.
        find(panel.controlsLayout, RemoveColorTools.class).colorView.performClick();
        idle();
        ColorPickerDialog2 picker = (ColorPickerDialog2) ShadowDialog.getLatestDialog();
        // Blue at full alpha, confirmed with the positive button, replaces the current entry's
        // colour.
        picker.colorPicker.setColor(Color.BLUE, 255);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.BLUE, shape.getRemoveColorPairs(false).get(0).color);
    }

    @Test
    public void drawingStrokesBecomeALayer() {
        // The draw action shows a DrawingView, held in the blurEditor field. One drag gives one
        // stroke.
        activity.findViewById(R.id.action_draw).performClick();
        OptionEditFragment panel = panel();
        DrawingView drawing = activity.blurEditor;
        assertEquals(View.VISIBLE, drawing.getVisibility());
        drag(drawing, 20, 20, 120, 90);
        assertEquals(1, drawing.strokes.size());
        panel.doneButton.performClick();
        idle();
        ImageShapeView layer = activity.canvasView.getCurrentShape();
        assertNotNull(layer);
        assertEquals(3, layer.getShapeType());
        // Done turns the strokes into a layer whose width matches the drawing view's.
        assertEquals(drawing.getWidth(), layer.shapeWidth, 1);
    }

    @Test
    public void shapeTabOffersTheAddOptionsThenTheSelectedImageOptions() throws Exception {
        ViewGroup unselected = activity.toolsFragment.shapesFragment.rootView.findViewById(R.id.shape_unselected);
        // With nothing selected, the shape page's second child is the option that opens the shape
        // picker (-60).
        assertEquals(-60, ((TattooOptionUi) unselected.getChildAt(1)).optionKind);
        ImageShapeView shape = addPhoto();
        ViewGroup selected = activity.toolsFragment.shapesFragment.rootView.findViewById(R.id.shape_selected);
        assertEquals(View.VISIBLE, selected.getVisibility());
        assertEquals(View.GONE, unselected.getVisibility());
        for (int i = 0; i < selected.getChildCount(); i++) {
            TattooOptionUi option = (TattooOptionUi) selected.getChildAt(i);
            // Kind 24 is the same duplicate id used through doAction above, so clicking this
            // option adds a second layer.
            if (option.optionKind == 24) {
                option.clickArea.performClick();
            }
        }
        assertEquals(2, activity.canvasView.shapes.size());
        // A tap on empty canvas brings the add options back.
        touch(activity.canvasView, MotionEvent.ACTION_DOWN, 1, activity.canvasView.getHeight() - 1);
        assertEquals(View.VISIBLE, unselected.getVisibility());
        assertEquals(View.GONE, selected.getVisibility());
    }

    @Test
    public void bezierClipMaskIsKeptOnTheImage() throws Exception {
        ImageShapeView shape = addPhoto();
        // The bezier option appears only while an image is selected. Its editor takes the image as
        // its shape and starts with one curve.
        TattooOptionUi bezierOption = activity.toolsFragment.shapesFragment.rootView.findViewById(R.id.ui_shape_edit_bezier);
        assertEquals(View.VISIBLE, bezierOption.getVisibility());
        bezierOption.clickArea.performClick();
        OptionEditFragment panel = panel();
        assertSame(shape, activity.beziersView.shape);
        assertEquals(1, activity.beziersView.beziers.size());
        panel.doneButton.performClick();
        idle();
        assertTrue(shape.bezierMaskEnabled);
        assertEquals(1, shape.bezierMaskPath.size());
        Bundle saved = shape.saveState();
        assertTrue(saved.getBoolean("sBmE43"));
        // The saved bundle keeps the enable flag and a nested bundle holding the curve list.
        assertNotNull(saved.getBundle("sBmD21").getStringArrayList("BcR2"));
    }

    @Test
    public void textureFromTheGalleryGoesOnTheImageAndTheAspectFlagKeepsItsRatio() throws Exception {
        ImageShapeView shape = addPhoto();
        // Id 85 opens the texture panel. Its select button runs the same gallery and crop flow
        // used for photos.
        activity.doAction(85, HistoryManager.EditType.shape);
        TextureSelectorView selector = find(panel().controlsLayout, TextureSelectorView.class);
        selector.selectButton.performClick();
        idle();
        answerGallery();
        ShadowDialog.getLatestDialog().findViewById(R.id.crop_ok).performClick();
        idle();
        assertTrue(shape.getTextureSrc().hasSource());
        // The texture panel opens again with the ratio switch.
        selector = find(panel().controlsLayout, TextureSelectorView.class);
        // Once a texture is set, the panel shows the ratio switch, which sets
        // textureMaintainAspect. The delete button then clears the source.
        find(selector, ToggleRow.class).toggle.setChecked(true);
        assertTrue(shape.textureMaintainAspect);
        selector.deleteButton.performClick();
        idle();
        assertFalse(shape.getTextureSrc().hasSource());
    }
}
