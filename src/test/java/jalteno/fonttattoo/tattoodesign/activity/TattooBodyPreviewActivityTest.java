/*
 * Exercises the body preview screen, which is opened with a "Path" extra naming a tattoo PNG. The
 * screen shows a list of four body tiles, a body image, and a movable, scalable tattoo frame with
 * a corner handle, plus save, share, back and close buttons. Each test opens the screen the same
 * way, then drives it through its binding views and reads results from its pixels, files and
 * started intents. Native graphics mode makes drawing and decoding produce real pixels, so colours
 * and sizes can be asserted. The FileProvider root cache is emptied before every test so content
 * uris resolve against this test's folders.
 */
package jalteno.fonttattoo.tattoodesign.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import jalteno.fonttattoo.tattoodesign.TattooStorageUtils;
import jalteno.tattoomaker.fonttattoodesign.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TattooBodyPreviewActivityTest {

    /** FileProvider keeps its roots in a static cache, which would hold an earlier test's folders. */
    @Before
    public void clearFileProviderRoots() throws Exception {
        // Reflection on the private static field. If the field is absent, getDeclaredField throws,
        // so every test fails in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // Needed because the field is private. The static map is reached with a null receiver.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Opens the screen the way the ideas preview does, with a black square as the tattoo. */
    private TattooBodyPreviewActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The cache directory of this test's application holds the tattoo file, so each test
        // starts from its own file.
        File tattoo = new File(app.getCacheDir(), "tattoo.png");
        write(tattoo, solid(60, 60, Color.BLACK));
        Intent intent = new Intent(app, TattooBodyPreviewActivity.class).putExtra("Path", tattoo.getPath());
        // visible() attaches the window, so the list is laid out and its view holders exist. The
        // frame and handle also get real positions for touch coordinates and the capture.
        TattooBodyPreviewActivity activity = Robolectric.buildActivity(TattooBodyPreviewActivity.class, intent).setup().visible().get();
        // Runs work the screen posted while starting, such as showing the body picture, before the
        // test looks.
        idle();
        return activity;
    }

    /**
     * A bitmap of one colour. For example, solid(60, 60, Color.BLACK) gives the 60x60 black square
     * used as the tattoo.
     */
    private static Bitmap solid(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Lossless PNG of the bitmap. The stream is closed even if compress throws.
     */
    private static void write(File file, Bitmap bitmap) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not bound, so this
     * throws unless the list has laid out that tile.
     */
    private static View tile(TattooBodyPreviewActivity activity, int position, int id) {
        return activity.binding.bodyList.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Reads the pixel at the middle of the body bitmap. A 100x80 body gives pixel (50, 40). This
     * assumes the drawable is a BitmapDrawable.
     */
    private static int bodyCentre(TattooBodyPreviewActivity activity) {
        Bitmap body = ((BitmapDrawable) activity.binding.bodyImage.getDrawable()).getBitmap();
        return body.getPixel(body.getWidth() / 2, body.getHeight() / 2);
    }

    private static File[] captures(TattooBodyPreviewActivity activity) {
        // Only files whose names start with "Tattoo_" count, so other files in the folder do not
        // change the totals.
        File[] files = TattooStorageUtils.getStorageDirectory(activity, "BodyImages").listFiles((dir, name) -> name.startsWith("Tattoo_"));
        // listFiles gives null when the folder does not exist. That becomes an empty array, so a
        // count of zero can be asserted.
        return files == null ? new File[0] : files;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event times are zero. For an event made with obtain, the raw coordinates equal
        // x and y, so the numbers serve code that reads local or raw positions.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to the pool once the view has handled it synchronously.
        event.recycle();
    }

    @Test
    public void pickBodyPictureMovesSelectionAndShowsIt() throws Exception {
        TattooBodyPreviewActivity activity = open();
        // Four tiles: position 0 is the camera tile and the others are stock bodies.
        assertEquals(4, activity.binding.bodyList.getAdapter().getItemCount());
        // Tile 1 starts selected, and its skin colour fills the body centre.
        assertTrue(tile(activity, 1, R.id.ivTemplateThumbnailSel).isSelected());
        assertEquals(Color.rgb(224, 172, 105), bodyCentre(activity));

        // Picking stock tile 3 swaps the body picture, moves the selection mark and clears any
        // photo path.
        tile(activity, 3, R.id.ivTemplateThumbnail).performClick();
        idle();

        assertEquals(Color.rgb(241, 194, 125), bodyCentre(activity));
        assertTrue(tile(activity, 3, R.id.ivTemplateThumbnailSel).isSelected());
        assertFalse(tile(activity, 1, R.id.ivTemplateThumbnailSel).isSelected());
        assertEquals("", activity.imagePath);
    }

    @Test
    public void cameraTileTakesPhotoAndShowsItAsBody() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so tapping the camera tile goes straight to the capture intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "test.camera";
        camera.activityInfo.name = "test.camera.Capture";
        // Registers one activity for the capture action so that the intent resolves to a camera
        // app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        TattooBodyPreviewActivity activity = open();

        tile(activity, 0, R.id.ivTemplateThumbnail).performClick();
        idle();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        assertEquals(16, started.requestCode);
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo's target is a content uri from the app's FileProvider, not a plain file uri.
        assertEquals("jalteno.tattoomaker.fonttattoodesign.provider", output.getAuthority());
        // The camera app writes its photo through the given uri.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            // Stands in for the camera app by writing a 40x30 blue JPEG through that uri.
            solid(40, 30, Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Delivers RESULT_OK for the recorded request with no data intent, so the screen must read
        // the photo from the file it chose.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);

        Bitmap body = ((BitmapDrawable) activity.binding.bodyImage.getDrawable()).getBitmap();
        // The shown body keeps the photo's 40x30 size.
        assertEquals(40, body.getWidth());
        assertEquals(30, body.getHeight());
        int pixel = body.getPixel(20, 15);
        // JPEG is lossy, so the test checks channel ranges rather than exact blue.
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
        // imagePath now names the photo file that was written.
        assertTrue(new File(activity.imagePath).isFile());
    }

    @Test
    public void tattooMovesAndScalesAndItsHandlesStayOutOfTheCapture() throws Exception {
        TattooBodyPreviewActivity activity = open();
        View frame = activity.binding.tattooFrame;
        int[] origin = new int[2];
        activity.binding.previewFrame.getLocationOnScreen(origin);
        // The frame's edges are relative to its parent. Adding previewFrame's screen origin gives
        // the frame centre in screen coordinates, which the handle's touches use.
        float centreX = origin[0] + (frame.getLeft() + frame.getRight()) / 2f;
        float centreY = origin[1] + (frame.getTop() + frame.getBottom()) / 2f;

        // The corner handle pulled from 100 px to 50 px off the centre halves the tattoo.
        touch(activity.binding.scaleHandle, MotionEvent.ACTION_DOWN, centreX + 60, centreY + 80);
        // The down point (+60, +80) lies 100 px from the centre and this point (+30, +40) lies 50
        // px away. The 50/100 distance ratio gives a scale of 0.5.
        touch(activity.binding.scaleHandle, MotionEvent.ACTION_MOVE, centreX + 30, centreY + 40);
        touch(activity.binding.scaleHandle, MotionEvent.ACTION_UP, centreX + 30, centreY + 40);
        assertEquals(0.5f, frame.getScaleX(), 0.01f);
        // Dragged 100 px down.
        touch(frame, MotionEvent.ACTION_DOWN, 10, 10);
        // A down at y 10 and a move to y 110 give the 100 px drag that shows up as translationY.
        touch(frame, MotionEvent.ACTION_MOVE, 10, 110);
        touch(frame, MotionEvent.ACTION_UP, 10, 110);
        assertEquals(100f, frame.getTranslationY(), 0.01f);

        activity.binding.save.performClick();
        idle();

        // Saving hides the handle and removes the frame background before capturing, so neither
        // shows in the picture.
        assertEquals(View.INVISIBLE, activity.binding.scaleHandle.getVisibility());
        assertNull(frame.getBackground());
        // The composite the screen captured, in the frame's parent coordinates.
        Bitmap capture = activity.bitmap;
        // The frame's untranslated centre. With translationY at 100, the tattoo is drawn 100 px
        // lower.
        int x = (frame.getLeft() + frame.getRight()) / 2;
        int y = (frame.getTop() + frame.getBottom()) / 2;
        assertEquals(Color.BLACK, capture.getPixel(x, y + 100));
        // The old centre now shows the body, not the moved tattoo.
        assertNotEquals(Color.BLACK, capture.getPixel(x, y));
        View handle = activity.binding.scaleHandle;
        // The handle centre's offset from the frame centre is halved, because the frame scales
        // about its centre by 0.5. That offset is added to the moved centre. A handle centre 20 px
        // right of the frame centre lands 10 px right of x.
        int handleX = Math.round(x + 0.5f * (handle.getLeft() + handle.getWidth() / 2f - frame.getWidth() / 2f));
        int handleY = Math.round(y + 100 + 0.5f * (handle.getTop() + handle.getHeight() / 2f - frame.getHeight() / 2f));
        // No accent-coloured handle pixel appears where the handle would be drawn.
        assertNotEquals(activity.getResources().getColor(R.color.colorAccent), capture.getPixel(handleX, handleY));

        // A new touch on the frame brings the handle back for editing.
        touch(frame, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(View.VISIBLE, activity.binding.scaleHandle.getVisibility());
    }

    @Test
    public void saveWritesCompositeOnceThenSaysAlreadySaved() throws Exception {
        TattooBodyPreviewActivity activity = open();

        activity.binding.save.performClick();
        idle();

        // One save writes exactly one "Tattoo_" file into the body images folder.
        File[] files = captures(activity);
        assertEquals(1, files.length);
        assertTrue(files[0].length() > 0);
        // The snackbar shows the saved file's absolute path.
        TextView text = activity.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(files[0].getAbsolutePath(), text.getText().toString());

        activity.binding.save.performClick();
        idle();

        // The second tap writes no new file.
        assertEquals(1, captures(activity).length);
        text = activity.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        // The second tap instead reports the existing path with this prefix.
        assertEquals("Already saved in :- " + files[0].getAbsolutePath(), text.getText().toString());
    }

    @Test
    public void shareSavesCompositeThenSharesIt() throws Exception {
        TattooBodyPreviewActivity activity = open();

        activity.binding.download.performClick();
        Intent chooser = null;
        // The first share may start the chooser only after the save, so the test polls with real
        // sleeps and looper idles for up to 500 rounds of 10 ms.
        for (int i = 0; i < 500 && chooser == null; i++) {
            Thread.sleep(10);
            idle();
            chooser = shadowOf(activity).getNextStartedActivity();
        }

        File[] files = captures(activity);
        assertEquals(1, files.length);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("jalteno.tattoomaker.fonttattoodesign.provider", stream.getAuthority());
        // The shared uri ends with the saved file's name, which ties the share to the capture.
        assertTrue(stream.getPath().endsWith(files[0].getName()));

        // Shared again: the same file, nothing new written.
        activity.binding.download.performClick();
        // The second tap starts the chooser at once, with the same uri, and no polling is needed.
        assertEquals(stream, shadowOf(activity).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(1, captures(activity).length);
    }

    @Test
    public void backAndCloseLeaveTheScreen() throws Exception {
        TattooBodyPreviewActivity activity = open();
        // Back and close each finish the activity. A fresh screen is opened for the second button.
        activity.binding.back.performClick();
        assertTrue(activity.isFinishing());

        activity = open();
        activity.binding.close.performClick();
        assertTrue(activity.isFinishing());
    }
}
