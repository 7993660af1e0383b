/*
 * Exercises the crop preview of CropDialog without loading an image. setUp lays the preview out,
 * gives it the shown image size and the source size, then recomputes the crop rectangle; that call
 * has to come after the sizes are set, because the rectangle is derived from them. Touches go
 * straight to onTouchEvent. Results are read as cropRect in screen pixels, as getCropBounds in
 * percent of the unturned image, and as the dialog's size text in source pixels, which is 5 times
 * the 800 px shown width here.
 */
package ui.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ui.crop.ImageSource;
import jalteno.tattoomaker.fonttattoodesign.Image.TattooImageCropPreview;

/**
 * The crop rectangle of the crop dialog: a 400x300 image shown at 800x600 in a view inset by the
 * handle margin; the source image is 4000x3000.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CropStateTest {

    private CropDialog dialog;
    private TattooImageCropPreview preview;
    private int inset;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new CropDialog(activity, new ImageSource(), null, 0, false, false, false, false, true);
        dialog.imageSize = new int[] {4000, 3000};
        preview = dialog.cropPreview;
        // The handle inset is read from the preview, so the layout below leaves that margin on
        // each side of the 800x600 image area.
        inset = preview.handleInset;
        preview.layout(0, 0, 800 + 2 * inset, 600 + 2 * inset);
        preview.imageWidth = 400;
        preview.imageHeight = 300;
        preview.updateCropRect();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time share one timestamp, and recycle hands each event back to the
        // pool once it has been handled.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        preview.onTouchEvent(event);
        event.recycle();
    }

    private static void assertRect(float l, float t, float r, float b, RectF rect) {
        assertEquals(l, rect.left, 0.01f);
        assertEquals(t, rect.top, 0.01f);
        assertEquals(r, rect.right, 0.01f);
        assertEquals(b, rect.bottom, 0.01f);
    }

    @Test
    public void dragMovesTheRectAndStopsAtTheImageEdge() {
        // Default crop 20..80 percent; grab its middle, away from every handle.
        float x = preview.cropRect.centerX(), y = preview.cropRect.centerY();
        touch(MotionEvent.ACTION_DOWN, x, y);
        // 40 px on the 800 px wide image is 5 percent, so 20..80 becomes 25..85.
        touch(MotionEvent.ACTION_MOVE, x + 40, y);
        assertRect(25, 20, 85, 80, preview.getCropBounds());
        // A further 200 px would pass the right edge, so the rect stops at 100 and keeps its 60
        // percent width, giving 40..100.
        touch(MotionEvent.ACTION_MOVE, x + 240, y);
        touch(MotionEvent.ACTION_UP, x + 240, y);
        assertRect(40, 20, 100, 80, preview.getCropBounds());
    }

    @Test
    public void quarterTurnMovesTheCropAndMapsBackToSourcePercent() {
        preview.cropLeft = 20;
        preview.cropTop = 10;
        preview.cropRight = 60;
        preview.cropBottom = 40;
        preview.updateCropRect();

        // A clockwise quarter turn maps 20,10,60,40 to left 100-40=60, top 20, right 100-10=90 and
        // bottom 60.
        preview.rotate90(true);

        assertEquals(90, preview.getImageRotation());
        assertRect(60, 20, 90, 60, new RectF(preview.cropLeft, preview.cropTop, preview.cropRight, preview.cropBottom));
        // 40% x 30% of 4000x3000 is 1600x900, shown turned.
        assertEquals("900x1600", dialog.sizeIndicator.getText().toString());
        // getCropBounds returns the percents in the unturned frame, so the original 20,10,60,40
        // comes back.
        assertRect(20, 10, 60, 40, preview.getCropBounds());
    }

    @Test
    public void aspectButtonLocksTheRatioForCornerDrags() {
        // First aspect button is 1:1: the largest square of the 800x600 image, centred.
        dialog.aspectButtonsHolder.getChildAt(0).performClick();

        assertTrue(dialog.lockButton.isSelected());
        // With the ratio locked, the preview keeps only four handle points.
        assertEquals(4, preview.handlePoints.size());
        // A 600 px square on the 800 px width covers 75 percent, centred from 12.5 to 87.5; in
        // source pixels that is 600*5 = 3000 on each side.
        assertRect(12.5f, 0, 87.5f, 100, preview.getCropBounds());
        assertEquals("3000x3000", dialog.sizeIndicator.getText().toString());

        // Drag the bottom-right corner up and left: the rect shrinks but stays square.
        touch(MotionEvent.ACTION_DOWN, preview.cropRect.right, preview.cropRect.bottom);
        touch(MotionEvent.ACTION_MOVE, preview.cropRect.right - 100, preview.cropRect.bottom - 300);
        // The ratio keeps the rect square after the corner moves 100 left and 300 up; 300 screen
        // pixels times 5 gives 1500 source pixels.
        assertEquals(300, preview.cropRect.width(), 0.01f);
        assertEquals(300, preview.cropRect.height(), 0.01f);
        assertEquals("1500x1500", dialog.sizeIndicator.getText().toString());
    }
}
