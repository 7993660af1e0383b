/*
 * Shows a color-picker loupe over a rectangular region of an image: everything outside `bounds` is
 * veiled in translucent white, a small ring marks the touch point, and a larger circle beside it
 * is filled with the color sampled under the finger. Touch events clamp the finger into `bounds`,
 * store it in `touchPoint`, sample `image.renderBitmap` through `pickColor`, and redraw. Callers
 * must set `bounds` and `image` before touches give useful results. `reset` hides the view and
 * releases the image's rotation freeze.
 */
package app.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    public RectF bounds;
    public ImageShapeView image;
    public Paint paint;
    /**
     * View coordinates of the last clamped touch; both the drawing and the color sampling read it.
     */
    public Point touchPoint = new Point(0, 0);
    /**
     * These pixel sizes are converted once, at construction: `handleHeight` is the radius of the
     * touch ring, `radiusHeight` the radius of the color preview, and `handleGap` the space
     * between them.
     */
    public int handleHeight = dpToPx(10);
    public int radiusHeight = dpToPx(25);
    public int handleGap = dpToPx(10);
    /**
     * -1 as an ARGB int is 0xFFFFFFFF, opaque white, so the preview starts white.
     */
    public int pickedColor = -1;

    public ColorPickerView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void reset() {
        bounds = null;
        this.setVisibility(GONE);
        if (image != null) image.resetRotationFreeze();
        image = null;
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }
    public int getPickedColor() {
        return pickedColor;
    }

    /**
     * Turns view coordinates into bitmap coordinates by subtracting the origin of `bounds`, then
     * clamps only the upper edge. For example, with bounds.left 40, offX 300 and a bitmap 200
     * wide, 260 becomes 199. Returns 0 (transparent) when there is no image or bounds, or when the
     * bitmap is invalid.
     */
    public int pickColor(int offX, int offY) {
        if (image == null || bounds == null) return 0;

        offX -= (int) bounds.left;
        offY -= (int) bounds.top;

        if(image.isBitmapValid(image.renderBitmap)) {
            return image.renderBitmap.getPixel(Math.min(offX, image.renderBitmap.getWidth()- 1),
                    Math.min(offY, image.renderBitmap.getHeight()- 1));
        }
        else return 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        final Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setAlpha(100);
        // The DIFFERENCE clip leaves `bounds` unveiled, so only the area outside it is dimmed.
        canvas.clipRect(bounds, Region.Op.DIFFERENCE);
        canvas.drawRect(0, 0, getWidth(), getHeight(), p);
        canvas.restore();

        paint.setDither(true);

        if (image != null) {
            // The handle is drawn in layers on one shared Paint: a dark point, a 3dp dark ring, a
            // 2dp white ring over it, then a translucent fill. Style and color change between
            // steps, so the order matters.
            paint.setColor(Color.argb(150, 0, 0, 0));
            canvas.drawPoint(touchPoint.x, touchPoint.y, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dpToPx(3));
            canvas.drawCircle(touchPoint.x, touchPoint.y, handleHeight, paint);
            paint.setColor(Color.argb(150, 255, 255, 255));
            paint.setStrokeWidth(dpToPx(2));
            canvas.drawCircle(touchPoint.x, touchPoint.y, handleHeight, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(100, 255, 255, 255));
            canvas.drawCircle(touchPoint.x, touchPoint.y, handleHeight, paint);

            // The preview goes above the handle unless it would cross the top edge. At density 1
            // that needs 10+10+50 = 70 px, so a touch at y=50 flips it below, centered at
            // 50+10+10+25 = 95.
            boolean flip = ((touchPoint.y - handleHeight - handleGap - (radiusHeight * 2)) < 0);
            if (flip) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.argb(100, 0, 0, 0));
                paint.setStrokeWidth(dpToPx(5));
                canvas.drawCircle(touchPoint.x, (touchPoint.y + handleHeight + handleGap) + radiusHeight,
                        radiusHeight, paint);
                paint.setColor(Color.argb(150, 255, 255, 255));
                paint.setStrokeWidth(dpToPx(2));
                canvas.drawCircle(touchPoint.x, (touchPoint.y + handleHeight + handleGap) + radiusHeight,
                        radiusHeight, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(pickedColor);
                canvas.drawCircle(touchPoint.x, (touchPoint.y + handleHeight + handleGap) + radiusHeight,
                        radiusHeight, paint);
            } else {
                // Each preview uses a 5dp dark stroke, a 2dp white stroke, then a fill with
                // `pickedColor`, which covers the inner half of the strokes.
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.argb(100, 0, 0, 0));
                paint.setStrokeWidth(dpToPx(5));
                canvas.drawCircle(touchPoint.x, (touchPoint.y - handleHeight - handleGap) - radiusHeight,
                        radiusHeight, paint);
                paint.setColor(Color.argb(150, 255, 255, 255));
                paint.setStrokeWidth(dpToPx(2));
                canvas.drawCircle(touchPoint.x, (touchPoint.y - handleHeight - handleGap) - radiusHeight,
                        radiusHeight, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(pickedColor);
                canvas.drawCircle(touchPoint.x, (touchPoint.y - handleHeight - handleGap) - radiusHeight,
                        radiusHeight, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Point controlPoint, localPoint;
        float x = ev.getX(), y = ev.getY();

        // Clamps the finger into `bounds`. With bounds from 40 to 240, x=300 becomes 240, which is
        // one past the bitmap width after the offset, so `pickColor` clamps it again to width-1.
        if (bounds == null) controlPoint = new Point(0, 0);
        else {
            controlPoint = new Point((int) Math.max(bounds.left,
                    Math.min((bounds.left + bounds.width()), x)),
                    (int) Math.max(bounds.top,
                            Math.min((bounds.top + bounds.height()), y)));
        }
        localPoint = controlPoint;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                touchPoint.set(localPoint.x, localPoint.y);
                pickedColor = pickColor(localPoint.x, localPoint.y);
                invalidate();
                return true;
            }
        }
        // Every event is consumed, including UP, so the view keeps receiving the gesture's later
        // events.
        return true;
    }
}
