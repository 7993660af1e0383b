/*
 * Robolectric tests that drive the editor activity through its background, effects, colour
 * dialogs, grid guides and fullscreen, checking both the activity's fields and the pixels its
 * views draw. Each test starts from the design that the @Before method opens, then reaches the
 * controls through tapOption, which switches the tools pager to the right page, searches its view
 * tree for the option and clicks it. panelChild then reads the controls of the expanded option
 * panel that the click opened. After each click, idle drains the main looper so that posted work
 * and dialogs have run before the next step or assertion.
 */
package jalteno.tattoomaker.fonttattoodesign;

import static host.Steps.find;
import host.Steps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.editor.OptionEditFragment;
import app.editor.options.AppConstants;
import app.editor.options.SliderView;
import app.editor.options.ToggleRow;
import app.tattoo.ui.ColorPickerDialog;
import app.tattoo.ui.ColorPickerDialog2;
import app.tattoo.ui.GradientDialog;
import app.tattoo.ui.filter.ColorFilterFactory;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooOptionUi;
import ui.crop.CropDialog;

/** The background, effects, colour dialogs, grid and fullscreen jobs of the editor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundJobsTest {

    /**
     * Reassigned before each test by openEditor, so every test works on the activity that
     * Steps.newDesign() returns at that point.
     */
    private TattooMainActivity activity;

    @Before
    public void openEditor() {
        activity = Steps.newDesign().get();
    }

    private void idle() {
        // Runs the tasks queued on the main looper and moves its clock on one second, so anything
        // posted with a delay of up to a second has also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the option of the background (tab 3) or effects (tab 4) page with this action id. */
    private void tapOption(int kind) {
        // Ids 40, 41, 42 and 53 to 56 live on page 4 and every other id on page 3; && binds
        // tighter than ||, so the range test forms one term. For example, 56 gives page 4 and 33
        // gives page 3.
        boolean effect = kind == 40 || kind == 41 || kind == 42 || kind >= 53 && kind <= 56;
        activity.toolsFragment.viewPager.setCurrentItem(effect ? 4 : 3);
        idle();
        TattooOptionUi option = findOption(activity.toolsFragment.viewPager, kind);
        assertNotNull("option " + kind, option);
        // The click goes to the option's main_click child, which is the view that carries the
        // click handler, not to the option view itself.
        option.findViewById(R.id.main_click).performClick();
        idle();
    }

    /**
     * Depth-first search in child order that returns the first view with this optionKind, or null
     * if none matches, which tapOption then reports as a failed assertion.
     */
    private TattooOptionUi findOption(View view, int kind) {
        if (view instanceof TattooOptionUi && ((TattooOptionUi) view).optionKind == kind) {
            return (TattooOptionUi) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TattooOptionUi found = findOption(((ViewGroup) view).getChildAt(i), kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private <T extends View> T panelChild(Class<T> type, int index) {
        // Requires that a tapped option has already opened the panel under the tag
        // "option_expand"; otherwise panel is null and the loop fails.
        OptionEditFragment panel = (OptionEditFragment) activity.getSupportFragmentManager().findFragmentByTag("option_expand");
        int seen = 0;
        for (int i = 0; i < panel.controlsLayout.getChildCount(); i++) {
            View child = panel.controlsLayout.getChildAt(i);
            // seen only counts children of the requested type, so index picks among matches. For
            // children [ToggleRow, SliderView, SliderView], SliderView with index 1 returns the
            // child at position 2.
            if (type.isInstance(child) && seen++ == index) {
                return type.cast(child);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the panel");
    }

    private static void touch(View view, float x) {
        long now = android.os.SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at height 5 is sent, with no UP; the colour assertions that follow
        // rely on the down alone moving the control.
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, 5, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
    }

    private File writePng(File file, int color) throws Exception {
        // A 40 by 20 single-colour image; PNG is lossless, so the quality argument of 100 has no
        // effect on the pixels.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The crop dialog has loaded the photo; OK hands the crop to the background. */
    private void confirmCrop() {
        // The first idle lets the crop dialog finish loading the photo before OK is pressed; the
        // second lets the confirmed crop reach backgroundInfo before the caller asserts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CropDialog);
        idle();
        ((CropDialog) dialog).okButton.performClick();
        idle();
    }

    @Test
    public void colourFillThroughThePickerAndItsAdvancedDialogIsUndone() {
        // A fresh design has nothing to undo.
        assertFalse(activity.findViewById(R.id.action_undo).isEnabled());
        // Kept so the test can check that undo restores exactly this value.
        int before = activity.backgroundInfo.ratioIndex;
        tapOption(33);
        panelChild(AppConstants.class, 0).solidSwatch.performClick();
        ColorPickerDialog2 picker = (ColorPickerDialog2) ShadowDialog.getLatestDialog();
        idle();
        // The white start gets full saturation, a third of the hue bar is green, and the value
        // slider at its start makes it black.
        View saturation = picker.contentView.findViewById(R.id.saturation_control);
        touch(saturation, saturation.getWidth());
        View hue = picker.colorPicker;
        touch(hue, hue.getWidth() / 3f);
        assertEquals(Color.GREEN, picker.colorPicker.getColor());
        touch(picker.contentView.findViewById(R.id.value_control), 0);
        assertEquals(Color.BLACK, picker.colorPicker.getColor());
        picker.contentView.findViewById(R.id.color_advanced).performClick();
        ColorPickerDialog advanced = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        advanced.hexEdit.setText("3366CC");
        advanced.acceptHexButton.performClick();
        advanced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0xFF3366CC, picker.colorPicker.getColor());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Mode 1 is what a solid fill leaves, and for that mode the asserted fill colour sits in
        // usedImage.ratioIndex.
        assertEquals(1, activity.backgroundInfo.mode);
        assertEquals(0xFF3366CC, activity.backgroundHolder.usedImage.ratioIndex);
        assertTrue(activity.findViewById(R.id.action_undo).isEnabled());

        // One undo takes back the whole picker flow and leaves undo disabled again.
        activity.findViewById(R.id.action_undo).performClick();
        idle();
        assertEquals(before, activity.backgroundInfo.ratioIndex);
        assertFalse(activity.findViewById(R.id.action_undo).isEnabled());
    }

    @Test
    public void gradientFillIsKeptAmongTheLastFive() {
        // Separator that joins the stored gradients in the "last_gradients" preference.
        String sep = "\u201a\u2017\u201a";
        // Appending 1 to 5 makes five distinct stored entries from one serialized gradient.
        String old = new GradientDialog.Gradient(Color.RED, Color.BLUE).serialize();
        // commit writes synchronously, so the list is in place before the gradient dialog reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("last_gradients", String.join(sep, old + "1", old + "2", old + "3", old + "4", old + "5"))
                .commit();
        tapOption(43);
        panelChild(AppConstants.class, 0).gradientSwatch.performClick();
        GradientDialog dialog = (GradientDialog) ShadowDialog.getLatestDialog();
        idle();
        // The first type button is a linear gradient from the left edge to the right edge.
        ((ViewGroup) dialog.contentView.findViewById(R.id.gradient_types_holder)).getChildAt(0).performClick();
        // The selected colour stop turns red through the colour dialog.
        dialog.controls.colorButton.performClick();
        ColorPickerDialog2 stopColor = (ColorPickerDialog2) ShadowDialog.getLatestDialog();
        // Sets the colour with alpha 255, the same as a fully opaque pick.
        stopColor.colorPicker.setColor(Color.RED, 255);
        stopColor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, activity.backgroundInfo.mode);
        GradientDialog.Gradient fill = activity.backgroundInfo.getTransform();
        // Positions read as the points (0,50) and (100,50) on a 0 to 100 scale: a horizontal line
        // through the middle, matching the left-to-right pixel checks below.
        assertEquals(3, fill.type);
        org.junit.Assert.assertArrayEquals(new int[]{0, 50, 100, 50}, fill.positions);
        assertTrue(java.util.Arrays.stream(fill.colors).anyMatch(c -> c == Color.RED));
        // A 100 wide bitmap spans the 0 to 100 positions one pixel per unit; assertColorNear
        // allows 4 per channel for the interpolated end pixels.
        Bitmap drawn = Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888);
        activity.backgroundHolder.layout(0, 0, 100, 10);
        activity.backgroundHolder.draw(new Canvas(drawn));
        assertColorNear(fill.colors[0], drawn.getPixel(0, 5));
        assertColorNear(fill.colors[fill.colors.length - 1], drawn.getPixel(99, 5));
        // The new gradient goes first and the oldest drops out. [old1..old5] becomes [new, old1,
        // old2, old3, old4], so there are five entries and old4 is last.
        String[] recent = PreferenceManager.getDefaultSharedPreferences(activity).getString("last_gradients", "").split(sep);
        assertEquals(5, recent.length);
        assertEquals(activity.backgroundInfo.getTransform().serialize(), recent[0]);
        assertEquals(old + "4", recent[4]);
    }

    @Test
    public void galleryPhotoIsCroppedIntoTheBackground() throws Exception {
        // From API 33 no storage permission is asked for: GET_CONTENT needs none.
        File photo = writePng(new File(activity.getCacheDir(), "photo.png"), Color.GREEN);
        tapOption(31);
        // Taking the next started activity consumes the recorded intent, so the result below is
        // delivered against that same intent.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The pick comes back as a file URI to the PNG written above.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        confirmCrop();
        assertEquals(4, activity.backgroundInfo.mode);
        // A photo background keeps a file path, and the file must exist for the background to be
        // reloaded.
        assertTrue(new File(activity.backgroundInfo.getSource().path).exists());
    }

    @Test
    public void cameraPhotoGoesThroughTheFileProviderAndTheCrop() throws Exception {
        // The shadow package manager resolves nothing for IMAGE_CAPTURE on its own, so a camera
        // activity is registered and the camera permission granted first.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("android.media.action.IMAGE_CAPTURE"), camera);
        tapOption(32);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(16, started.requestCode);
        // "output" is the MediaStore.EXTRA_OUTPUT key; the capture is handed a content URI of the
        // app's own provider authority.
        Uri output = started.intent.getParcelableExtra("output");
        assertEquals("jalteno.tattoomaker.fonttattoodesign.provider", output.getAuthority());
        // Plays the camera's part by writing the image into cameraFile, then reports success with
        // null data, since the image lies in that file.
        writePng(activity.cameraFile, Color.BLUE);
        activity.onActivityResult(16, Activity.RESULT_OK, null);
        idle();
        confirmCrop();
        assertEquals(4, activity.backgroundInfo.mode);
        assertEquals(activity.cameraFile.getPath(), activity.backgroundInfo.getSource().path);
    }

    @Test
    public void photoBackgroundIsRotatedResizedAndCroppedAgain() throws Exception {
        File photo = writePng(new File(activity.getCacheDir(), "photo.png"), Color.GREEN);
        activity.backgroundInfo.loadLocalFile(activity, photo.getPath(), new RectF(0, 0, 100, 100), 0);
        activity.updateCanvas(true);
        idle();
        // Saved so the rotation check can see the width and height swap.
        int width = activity.backgroundInfo.imageWidth;
        int height = activity.backgroundInfo.imageHeight;
        tapOption(39);
        assertEquals(90, activity.backgroundInfo.rotation);
        assertEquals(height, activity.backgroundInfo.imageWidth);
        assertEquals(width, activity.backgroundInfo.imageHeight);

        tapOption(65);
        Dialog size = ShadowDialog.getLatestDialog();
        // The size entered in the dialog's text field becomes cropWidth and marks the background
        // as sized by the user.
        find(size.getWindow().getDecorView(), EditText.class).setText("500");
        ((android.app.AlertDialog) size).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.backgroundInfo.userSized);
        assertEquals(500, activity.backgroundInfo.cropWidth);

        tapOption(66);
        CropDialog crop = (CropDialog) ShadowDialog.getLatestDialog();
        idle();
        // Flipping inside the crop dialog is carried into backgroundInfo.flipped once the crop is
        // confirmed.
        crop.flipHButton.performClick();
        confirmCrop();
        assertTrue(activity.backgroundInfo.flipped);
    }

        @Test
    public void flippedCropShowsTheCroppedPartMirrored() throws Exception {
        // Left half red, right half blue; the crop keeps the left half and flips it.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // The image is blue, then its left 20 columns are painted red.
        bitmap.eraseColor(Color.BLUE);
        new Canvas(bitmap).drawRect(0, 0, 20, 20, paint(Color.RED));
        File photo = new File(activity.getCacheDir(), "halves.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.backgroundInfo.flipped = true;
        // flipped is set before loading so the load draws mirrored; the crop rectangle covers the
        // left half.
        activity.backgroundInfo.loadLocalFile(activity, photo.getPath(), new RectF(0, 0, 50, 100), 0);
        Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        activity.backgroundHolder.layout(0, 0, 100, 100);
        activity.backgroundHolder.draw(new Canvas(drawn));
        // The kept half is all red, so a blue centre pixel would show that the right half was
        // drawn.
        assertEquals(Color.RED, drawn.getPixel(50, 50));
    }

    @Test
    public void hueSliderSetsTheBackgroundFilter() {
        tapOption(56);
        // The user path of the slider stores the hue and gives the solid paint a colour filter.
        panelChild(SliderView.class, 0).setValueFromUser(120);
        assertEquals(120, activity.backgroundHolder.getHue());
        assertNotNull(activity.backgroundHolder.solidPaint.getColorFilter());
    }

    @Test
    public void colourFilterMatrix() {
        // Brightness 50 adds 50 to each channel: 100 becomes 150.
        assertEquals(Color.rgb(150, 150, 150), filtered(Color.rgb(100, 100, 100), 50, 0, 0, 0));
        // Contrast +100 doubles the distance from mid grey.
        assertNear(227, Color.red(filtered(Color.rgb(177, 177, 177), 0, 100, 0, 0)));
        // Saturation -100 leaves grey.
        int grey = filtered(Color.RED, 0, 0, -100, 0);
        // Only red and green are compared for the grey result.
        assertEquals(Color.red(grey), Color.green(grey));
        // Hue 120 turns red towards green.
        int turned = filtered(Color.RED, 0, 0, 0, 120);
        assertTrue(Color.green(turned) > Color.red(turned));
    }

    private static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    private static int filtered(int color, int brightness, int contrast, int saturation, int hue) {
        // Draws one pixel through the factory's filter and reads it back, so the test checks the
        // filter as the canvas applies it.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Paint paint = paint(color);
        paint.setColorFilter(ColorFilterFactory.createColorFilter(brightness, contrast, saturation, hue));
        new Canvas(bitmap).drawPaint(paint);
        return bitmap.getPixel(0, 0);
    }

    private static void assertNear(int expected, int actual) {
        // One unit of slack covers rounding in the filter.
        assertTrue(expected + " vs " + actual, Math.abs(expected - actual) <= 1);
    }

    private static void assertColorNear(int expected, int actual) {
        // Shifts 0, 8 and 16 check blue, green and red with a tolerance of 4 each; alpha is not
        // compared.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
                    Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) <= 4);
        }
    }

    @Test
    public void skinToneBackdropIsPickedFromTheDialog() {
        activity.findViewById(R.id.action_bg_change).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView tones = dialog.findViewById(R.id.rv_category_data_s_co);
        // Measuring and laying out by hand makes the list bind its items, so that position 3 has a
        // view holder to click.
        tones.measure(0, 0);
        tones.layout(0, 0, 1000, 200);
        idle();
        tones.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ivTemplateThumbnail).performClick();
        idle();
        // Picking item 3 stores its index, sets the preview background colour and closes the
        // dialog.
        assertEquals(3, activity.backgroundSelection);
        assertEquals(Color.parseColor("#E0A271"),
                ((android.graphics.drawable.ColorDrawable) activity.previewView.getBackground()).getColor());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void effectsAreSwitchedOnAndSavedWithTheProject() {
        tapOption(41);
        panelChild(ToggleRow.class, 0).toggle.setChecked(true);
        panelChild(SliderView.class, 0).setValueFromUser(120);
        panelChild(SliderView.class, 1).setValueFromUser(12);
        // Done closes the first panel before the second option opens its own.
        activity.findViewById(R.id.option_edit_done).performClick();
        idle();
        tapOption(40);
        panelChild(ToggleRow.class, 0).toggle.setChecked(true);
        assertEquals(View.VISIBLE, activity.noiseEffect.getVisibility());
        assertEquals(View.VISIBLE, activity.vignetteEffect.getVisibility());
        android.os.Bundle saved = new android.os.Bundle();
        activity.saveBackgroundState(saved);
        // The saved keys hold the values the sliders were set to: 120 and 12.
        assertTrue(saved.getBoolean("effectNoiseEnabled"));
        assertEquals(120, saved.getInt("effectNoiseAlpha"));
        assertEquals(12, saved.getInt("effectNoiseVal2"));
        assertTrue(saved.getBoolean("effectVignetteEnabled"));
        // Only the switched-on effects are saved as enabled.
        assertFalse(saved.getBoolean("effectStripesEnabled"));
        // The overlays draw over a white export.
        Bitmap export = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        export.eraseColor(Color.WHITE);
        activity.noiseEffect.layout(0, 0, 100, 100);
        activity.vignetteEffect.layout(0, 0, 100, 100);
        activity.noiseEffect.draw(new Canvas(export));
        activity.vignetteEffect.draw(new Canvas(export));
        // The effects are drawn over white, so a red value at the corner below 255, here below
        // 200, shows they darkened it.
        assertTrue(Color.red(export.getPixel(0, 0)) < 200);
    }

    @Test
    public void colourIsPickedFromTheBackground() {
        // A red solid background gives the pick-from-background dialog a known colour to sample.
        activity.backgroundInfo.setRatioIndex(Color.RED);
        activity.refreshBackground();
        tapOption(33);
        panelChild(AppConstants.class, 0).solidSwatch.performClick();
        ColorPickerDialog2 picker = (ColorPickerDialog2) ShadowDialog.getLatestDialog();
        picker.contentView.findViewById(R.id.pickFromBg).performClick();
        idle();
        Dialog pick = ShadowDialog.getLatestDialog();
        // Confirming the pick dialog without moving it hands red back to the open picker.
        pick.findViewById(R.id.pickBg_done).performClick();
        idle();
        assertEquals(Color.RED, picker.colorPicker.getColor());
    }

    @Test
    public void gridGuidesAreAddedPlacedRemovedAndReset() {
        activity.findViewById(R.id.action_grid).performClick();
        app.tattoo.ui.ZoomImageView grid = activity.gridView;
        assertTrue(grid.gridVisible);
        activity.findViewById(R.id.grid_add_h).performClick();
        assertEquals(4, grid.horizontalGuides.lines.size());
        activity.findViewById(R.id.grid_pos).performClick();
        Dialog pos = ShadowDialog.getLatestDialog();
        find(pos.getWindow().getDecorView(), SliderView.class).setValueFromUser(30);
        ((android.app.AlertDialog) pos).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Slider value 30 becomes the guide position 0.3, as a fraction.
        assertEquals(0.3f, grid.selectedGuide.position, 0.001f);
        activity.findViewById(R.id.grid_rem).performClick();
        assertEquals(3, grid.horizontalGuides.lines.size());
        activity.findViewById(R.id.grid_reset).performClick();
        Dialog reset = ShadowDialog.getLatestDialog();
        ((EditText) reset.findViewById(R.id.guide_new_h)).setText("2");
        ((EditText) reset.findViewById(R.id.guide_new_v)).setText("4");
        ((android.app.AlertDialog) reset).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Reset replaces the guides with the counts typed in: 2 horizontal and 4 vertical.
        assertEquals(2, grid.horizontalGuides.lines.size());
        assertEquals(4, grid.verticalGuides.lines.size());
        activity.findViewById(R.id.grid_snap).performClick();
        assertTrue(grid.snapEnabled);
    }

    @Test
    public void fullscreenCanBeEnteredAgainAfterLeavingIt() {
        // Two rounds check that the top bar hides and shows again on a second entry into
        // fullscreen.
        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.action_fullscreen).performClick();
            assertTrue(activity.fullscreen);
            assertEquals(View.GONE, activity.topBar.getVisibility());
            activity.findViewById(R.id.exit_fscreen).performClick();
            assertFalse(activity.fullscreen);
            assertEquals(View.VISIBLE, activity.topBar.getVisibility());
        }
        activity.findViewById(R.id.zoom_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.zoom_enable_info).getVisibility());
    }
}
