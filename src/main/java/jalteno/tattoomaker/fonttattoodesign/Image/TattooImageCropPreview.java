/*
 * Shows a bitmap fitted and centred inside the view, with its flips and quarter turns applied, and
 * lets the user pick a crop region over it as a rectangle or oval. The crop is held in two forms
 * that must be kept in step: cropLeft..cropBottom are percentages of the displayed image, and
 * cropRect is the same region in view pixels. updateCropRect turns the percentages into imageRect
 * and cropRect, and updateCropPercent turns them back. Touch handling resizes cropRect through
 * handles or drags it. getCropBounds undoes the flip and the rotation, so callers get percentages
 * in the bitmap's own orientation.
 */
package jalteno.tattoomaker.fonttattoodesign.Image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import app.tattoo.ui.GraphicsUtils;

import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooZoomWidget;

public class TattooImageCropPreview extends View {

    /**
     * Receives the crop size as percentage spans of the displayed image, plus whether an odd
     * number of quarter turns has swapped width and height.
     */
    public interface CropListener {
        void onCropChanged(float cropWidthPercent, float cropHeightPercent, boolean rectSwapped);
    }

    /**
     * Inner flags read only by rebuildHandles; changing them has no effect until rebuildHandles
     * runs.
     */
    public class HandleFlags {
        public boolean topLeft = true;
        public boolean topRight = true;
        public boolean bottomRight = true;
        public boolean bottomLeft = true;
        public boolean topCenter = true;
        public boolean rightCenter = true;
        public boolean bottomCenter = true;
        public boolean leftCenter = true;
    }

    /**
     * Holds a reference to one of the handlePoints entries, not a copy, and stays null while the
     * whole crop is being dragged.
     */
    public PointF selectedHandle = null;
    /**
     * Each handle is a unit position inside cropRect: x and y are 0, 0.5 or 1. The touch code
     * tells edge handles from corners by exact comparison with 0.5f.
     */
    public ArrayList<PointF> handlePoints = new ArrayList<>();

    /**
     * Last raw screen position seen, updated on every event so the next move has a delta.
     */
    public float lastRawY;
    public float lastRawX;

    public HandleFlags handleFlags = new HandleFlags();
    public boolean cropLocked = false;

    public boolean circular = false;

    public boolean flipX = false;
    public boolean flipY = false;

    public Bitmap bitmap = null;
    public boolean lightImage = false;

    /**
     * Crop edges as percentages from 0 to 100 of the displayed imageRect, in its rotated and
     * flipped orientation.
     */
    public float cropLeft = 20, cropTop = 20, cropRight = 80, cropBottom = 80;
    public RectF cropRect = null;
    public Rect viewBounds = null;
    public RectF imageRect = null;

    /**
     * Image size in displayed orientation; rotate90 swaps the two, and only their ratio shapes
     * imageRect.
     */
    public int imageWidth = 100, imageHeight = 100;

    /**
     * Always a multiple of 90 between -270 and 270, because only rotate90 changes it and it
     * reduces modulo 360.
     */
    public int rotation = 0;

    public float handleSize = dpToPx(14);
    /**
     * Equals the corner handle radius, so insetting the view by it keeps handles on the image edge
     * from being clipped.
     */
    public int handleInset = (int) Math.ceil(handleSize / 2);

    /**
     * Smallest width or height, in pixels, that a handle drag may leave.
     */
    public float minCropSize = handleSize * 2.5f;

    /**
     * When set, grid and border are drawn with shadowPaint, which is transparent, so only the dim
     * overlay and handles show.
     */
    public boolean highlighted = false;

    public TattooZoomWidget zoomWidget = null;

    public Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropListener listener;

    public Drawable checkeredDrawable = null;

    /**
     * Field initializers such as the paints and handleSize have run before this body, so the
     * paints can be configured here. The initial rebuildHandles creates all eight handles.
     */
    public TattooImageCropPreview(Context context, AttributeSet attrs) {
        super(context, attrs);

        bitmapPaint.setFilterBitmap(true);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(dpToPx(2));

        // shadowPaint copied borderPaint at field initialization, before the white stroke settings
        // above were applied, so it keeps its own default style.
        shadowPaint.setStrokeWidth(dpToPx(1));
        shadowPaint.setColor(Color.TRANSPARENT);

        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.parseColor("#80ff1744"));
        circlePaint.setStrokeWidth(dpToPx(1));

        // Paint starts black, so this gives a translucent black for dimming outside the crop.
        dimPaint.setAlpha(100);

        handlePaint.setColor(
                Color.argb(60, 0, 0, 0)
        );
        handlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        handlePaint.setStrokeWidth(GraphicsUtils.dpToPx(1));

        checkeredDrawable = getResources().getDrawable(
                R.drawable.checkered_bg
        );

        rebuildHandles();
    }

    /**
     * Converts density-independent pixels to pixels using this view's display metrics.
     */
    public float dpToPx(int dp) {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }

    public Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint shadowPaint = new Paint(borderPaint);
    public Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Maps a unit point to pixels inside r; for example (0.5, 1) in a rect from 10 to 110 wide and
     * 20 to 70 tall gives (60, 70).
     */
    public PointF mapPoint(PointF p, RectF r) {
        return new PointF(
                r.left + p.x * r.width(),
                r.top + p.y * r.height()
        );
    }

    /**
     * Call this after onSizeChanged and after changing percentages or image size. Without
     * viewBounds it only invalidates, and cropRect stays as it was.
     */
    public void updateCropRect() {
        if (viewBounds != null) {
            if (listener != null) {
                // The listener is told before the pixel rects are rebuilt. The values it gets
                // depend only on the percentages.
                listener.onCropChanged(cropRight - cropLeft, cropBottom - cropTop,
                        rotation / 90 % 2 != 0);
            }

            float wR = viewBounds.width() / (float) imageWidth;
            float hR = viewBounds.height() / (float) imageHeight;

            // Uses the smaller ratio so the whole image fits. For example, viewBounds of 300x300
            // and an image of 100x200 give s = 1.5, which makes imageRect 150x300, then shifted
            // right by 75 to centre it.
            float s = Math.min(wR, hR);

            imageRect = new RectF(0, 0, imageWidth * s, imageHeight * s);

            float offX = viewBounds.centerX() - imageRect.centerX();

            float offY = viewBounds.centerY() - imageRect.centerY();

            imageRect.offset(offX, offY);

            // With the default 20 to 80 percentages and that 150 wide image, the crop runs from
            // imageRect.left + 30 to imageRect.left + 120.
            cropRect = new RectF(
                    imageRect.left + cropLeft * imageRect.width() / 100,
                    imageRect.top + cropTop * imageRect.height() / 100,
                    imageRect.left + cropRight * imageRect.width() / 100,
                    imageRect.top + cropBottom * imageRect.height() / 100
            );
        }
        invalidate();
    }

    /**
     * Checks max first, so if min exceeds max the result is max.
     */
    public float clamp(float v, float min, float max) {
        float r;

        if (v > max) {
            r = max;
        } else if (v < min) {
            r = min;
        } else {
            r = v;
        }

        return r;
    }

    /**
     * Locking removes only the edge handles. The corner handles keep their current flags, and a
     * corner drag keeps the aspect ratio, so the crop shape stays fixed. Unlocking turns all eight
     * back on.
     */
    public void setCropLocked(boolean locked) {
        this.cropLocked = locked;

        if (locked) {
            handleFlags.leftCenter = false;
            handleFlags.bottomCenter = false;
            handleFlags.rightCenter = false;
            handleFlags.topCenter = false;
        } else {
            handleFlags.bottomLeft = true;
            handleFlags.bottomRight = true;
            handleFlags.topRight = true;
            handleFlags.topLeft = true;
            handleFlags.leftCenter = true;
            handleFlags.bottomCenter = true;
            handleFlags.rightCenter = true;
            handleFlags.topCenter = true;
        }

        rebuildHandles();

        invalidate();
    }

    public void rotate90(boolean rotateRight) {
        // Parsed as (flipX == flipY) == rotateRight, so exactly one flip reverses the turn
        // direction. With flipX set, flipY clear and rotateRight true, the result is false and the
        // image turns -90.
        boolean right = flipX == flipY == rotateRight;

        // Java's remainder keeps the sign, so rotation can go negative, for example 0 - 90 gives
        // -90.
        rotation = (rotation + (right ? 90 : -90)) % 360;

        int temp = imageWidth;
        imageWidth = imageHeight;
        imageHeight = temp;

        // Needs cropRect and imageRect already built. It reads the old imageRect, so the
        // percentages still describe the layout before the turn.
        updateCropPercent();

        float cLeft = cropLeft, cRight = cropRight,
                cTop = cropTop, cBottom = cropBottom;

        // A clockwise quarter turn maps a point (x, y) to (100 - y, x). The crop 10, 20, 50, 60
        // (left, top, right, bottom) becomes 40, 10, 80, 50.
        if (right) {
            cropLeft = 100 - cBottom;
            cropBottom = cRight;
            cropRight = 100 - cTop;
            cropTop = cLeft;
        } else {
            cropLeft = cTop;
            cropTop = 100 - cRight;
            cropRight = cBottom;
            cropBottom = 100 - cLeft;
        }

        // Rebuilds imageRect with the swapped size and places cropRect from the rotated
        // percentages.
        updateCropRect();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (viewBounds != null && imageRect != null
                && bitmap != null && ! bitmap.isRecycled()) {
            if (checkeredDrawable != null) {
                // Ceil and floor keep the checkered background inside the image's pixel edges.
                checkeredDrawable.setBounds(
                        new Rect(
                                (int) Math.ceil(imageRect.left),
                                (int) Math.ceil(imageRect.top),
                                (int) Math.floor(imageRect.right),
                                (int) Math.floor(imageRect.bottom)
                        )
                );

                checkeredDrawable.draw(canvas);
            }

            canvas.save();

            RectF r = new RectF(imageRect);

            Matrix m = new Matrix();
            // imageRect already has the turned proportions. Rotating it back gives the bitmap's
            // native shape: for a 90 degree turn, a 200x100 imageRect becomes a 100x200 target
            // rect.
            m.setRotate(rotation, imageRect.centerX(), imageRect.centerY());

            m.mapRect(r);

            // Canvas transforms apply to drawing in reverse order, so the bitmap is rotated to
            // fill imageRect first and then mirrored about its centre.
            canvas.scale(flipX ? -1 : 1, flipY ? -1 : 1,
                    imageRect.centerX(), imageRect.centerY());
            canvas.rotate(rotation, imageRect.centerX(), imageRect.centerY());

            canvas.drawBitmap(bitmap, null, r, bitmapPaint);
            canvas.restore();

            if (cropRect != null) {
                Path p = new Path();

                // The outer rect is clockwise and the crop shape counter-clockwise, so with the
                // default winding fill the crop becomes a hole and only the area outside it is
                // dimmed.
                p.addRect(imageRect, Path.Direction.CW);

                if (!circular) {
                    p.addRect(cropRect, Path.Direction.CCW);
                } else {
                    p.addOval(cropRect, Path.Direction.CCW);
                }

                canvas.drawPath(p, dimPaint);

                Paint b = highlighted ? shadowPaint : borderPaint;

                // crop grid
                if (!circular) {
                    RectF rect = cropRect;

                    float oldStrokeWidth = b.getStrokeWidth();

                    // Grid lines are drawn at 1dp, and the shared paint's width is restored
                    // afterwards for the border.
                    b.setStrokeWidth(dpToPx(1));

                    float cellW = rect.width() / 3, cellH = rect.height() / 3;

                    // Lines are skipped once a third of the crop is 10 pixels or less, so a narrow
                    // crop does not fill with lines.
                    if (cellW > 10) {
                        for (int i = 1; i < 3; i++) {
                            canvas.drawLine(
                                    i * cellW + rect.left,
                                    rect.top,
                                    i * cellW + rect.left,
                                    rect.bottom,
                                    b
                            );
                        }
                    }

                    if (cellH > 10) {
                        for (int i = 1; i < 3; i++) {
                            canvas.drawLine(
                                    rect.left,
                                    i * cellH + rect.top,
                                    rect.right,
                                    i * cellH + rect.top,
                                    b
                            );
                        }
                    }

                    b.setStrokeWidth(oldStrokeWidth);
                } else {
                    canvas.drawOval(cropRect, circlePaint);
                }

                canvas.drawRect(cropRect, b);

                Paint.Style objStyle = borderPaint.getStyle();
                // borderPaint is switched to fill for the white handle discs and set back after
                // the loop.
                borderPaint.setStyle(Paint.Style.FILL);

                for (PointF pF : handlePoints) {
                    PointF src = mapPoint(pF, cropRect);

                    // Corner handles get radius handleSize/2 and edge handles handleSize/3.
                    boolean cornerHandle = pF.x != 0.5f && pF.y != 0.5f;

                    canvas.drawCircle(
                            src.x,
                            src.y,
                            handleSize / (cornerHandle ? 2 : 3),
                            handlePaint
                    );

                    // The dark fill-and-stroke circle drawn just before has a stroke that reaches
                    // past this white disc, so it shows as a thin rim.
                    canvas.drawCircle(
                            src.x,
                            src.y,
                            handleSize / (cornerHandle ? 2 : 3),
                            borderPaint
                    );
                }

                borderPaint.setStyle(objStyle);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The delta is taken before the null check, so the last position stays current even when
        // the event is ignored.
        float dY = event.getRawY() - lastRawY,
                dX = event.getRawX() - lastRawX;

        lastRawY = event.getRawY();
        lastRawX = event.getRawX();

        if (cropRect == null) {
            return false;
        }

        PointF e = new PointF(event.getX(), event.getY());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                selectedHandle = null;

                // Corners are tested first by straight-line distance within twice handleSize, so a
                // corner wins over the edges that meet it.
                for (PointF pF : handlePoints) {
                    // if is center handle
                    if (pF.x == 0.5f || pF.y == 0.5f) {
                        continue;
                    }

                    PointF p = mapPoint(pF, cropRect);

                    float dx = p.x - e.x, dy = p.y - e.y;

                    if ((float) Math.sqrt(dx * dx + dy * dy) <= handleSize * 2) {
                        selectedHandle = pF;
                        break;
                    }
                }

                // a corner handle wins over the edge handles
                if (selectedHandle != null) {
                    break;
                }

                // Edge handles are matched on one axis only. A top or bottom handle is hit
                // anywhere within reach of that edge's line, and a side handle likewise.
                for (PointF pF : handlePoints) {
                    if (pF.x == 0.5f) {
                        // vertical
                        PointF p = mapPoint(pF, cropRect);

                        if (Math.abs(p.y - e.y) <= handleSize * 2) {
                            selectedHandle = pF;
                            break;
                        }
                    }
                    if (pF.y == 0.5f) {
                        // horizontal
                        PointF p = mapPoint(pF, cropRect);

                        if (Math.abs(p.x - e.x) <= handleSize * 2) {
                            selectedHandle = pF;
                            break;
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedHandle != null) {
                    // adjust crop rect by touch event
                    boolean left = selectedHandle.x == 0,
                            top = selectedHandle.y == 0;

                    // make crop rect border not overflow image boundaries
                    PointF cEvent = new PointF(
                            clamp(e.x, imageRect.left, imageRect.right),
                            clamp(e.y, imageRect.top, imageRect.bottom)
                    );

                    // Measured from the fixed side to the clamped finger, never less than
                    // minCropSize.
                    float width = Math.max(minCropSize,
                            left ? cropRect.right - cEvent.x : cEvent.x - cropRect.left);
                    float height = Math.max(minCropSize,
                            top ? cropRect.bottom - cEvent.y : cEvent.y - cropRect.top);

                    if (selectedHandle.x == 0.5f) {
                        // vertical
                        cropRect.top = top ? cropRect.bottom - height : cropRect.top;
                        cropRect.bottom = top ? cropRect.bottom : cropRect.top + height;
                    } else if (selectedHandle.y == 0.5f) {
                        // horizontal
                        cropRect.right = left ? cropRect.right : cropRect.left + width;
                        cropRect.left = left ? cropRect.right - width : cropRect.left;
                    } else {
                        // scale to fit bound
                        float w = cropRect.width();
                        float h = cropRect.height();

                        // A corner drag scales both sides by the smaller factor to keep the aspect
                        // ratio. For example, a 200x100 crop dragged to 300x120 gives minK =
                        // min(1.5, 1.2) = 1.2, making it 240x120.
                        float minK = Math.min(width / w, height / h);

                        w = w * minK;
                        h = h * minK;

                        cropRect.right = left ? cropRect.right : cropRect.left + w;
                        cropRect.bottom = top ? cropRect.bottom : cropRect.top + h;

                        cropRect.left = left ? cropRect.right - w : cropRect.left;
                        cropRect.top = top ? cropRect.bottom - h : cropRect.top;
                    }

                    if (listener != null) {
                        // update crop percent rectangle
                        updateCropPercent();

                        listener.onCropChanged(cropRight - cropLeft, cropBottom - cropTop,
                                rotation / 90 % 2 != 0);
                    }
                } else {
                    // drag crop rect
                    cropRect.offset(dX / getZoomFactor(), dY / getZoomFactor());

                    boolean left = cropRect.left < imageRect.left,
                            top = cropRect.top < imageRect.top,
                            right = cropRect.right > imageRect.right,
                            bottom = cropRect.bottom > imageRect.bottom;

                    if (left || top || right || bottom) {
                        float width = cropRect.width();
                        float height = cropRect.height();

                        // make sure crop rect does not overflow image boundaries
                        if (right && left) {
                            cropRect.left = imageRect.left;
                            cropRect.right = imageRect.right;
                        } else if (right) {
                            cropRect.right = imageRect.right;
                            cropRect.left = cropRect.right - width;
                        } else if (left) {
                            cropRect.left = imageRect.left;
                            cropRect.right = cropRect.left + width;
                        }

                        if (bottom && top) {
                            cropRect.top = imageRect.top;
                            cropRect.bottom = imageRect.bottom;
                        } else if (bottom) {
                            cropRect.bottom = imageRect.bottom;
                            cropRect.top = cropRect.bottom - height;
                        } else if (top) {
                            cropRect.top = imageRect.top;
                            cropRect.bottom = cropRect.top + height;
                        }
                    }
                }

                // redraw view
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                selectedHandle = null;
                break;
        }

        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Sets the largest crop with aspect w:h that fits the image, centres it, and then locks it.
     * For example, a 400x300 imageRect with w = h = 1 gives minKoef = 300, so the crop is 300x300
     * centred.
     */
    public void fitCropToSize(int w, int h) {
        if (cropRect == null || imageRect == null) {
            return;
        }

        float wR = imageRect.width() / w;
        float hR = imageRect.height() / h;

        float minKoef = Math.min(wR, hR);

        cropRect.set(0, 0, w * minKoef, h * minKoef);

        float offX = imageRect.centerX() - cropRect.centerX();

        float offY = imageRect.centerY() - cropRect.centerY();

        cropRect.offset(offX, offY);

        updateCropPercent();

        if (listener != null) {
            listener.onCropChanged(cropRight - cropLeft, cropBottom - cropTop,
                    rotation / 90 % 2 != 0);
        }

        setCropLocked(true);
    }

    /**
     * Result is in 0 to 100 percentages of the bitmap in its own orientation. onDraw applies the
     * turn and then the flip, so here the flip flags go to flipRect first and the turn is undone
     * after.
     */
    public RectF getCropBounds() {
        if (cropRect == null) {
            return null;
        }

        updateCropPercent();

        RectF r = new RectF(cropLeft, cropTop, cropRight, cropBottom);

        GraphicsUtils.flipRect(r, flipX, flipY);
        rotateRect(r, rotation * -1);

        return r;
    }

    // to %
    public void updateCropPercent() {
        // Values are clamped to 0 to 100, which absorbs small pixel overshoots past the image
        // edges.
        cropLeft = clamp((cropRect.left - imageRect.left) * 100
                / imageRect.width(), 0, 100);
        cropTop = clamp((cropRect.top - imageRect.top) * 100
                / imageRect.height(), 0, 100);
        cropRight = clamp((cropRect.right - imageRect.left) * 100
                / imageRect.width(), 0, 100);
        cropBottom = clamp((cropRect.bottom - imageRect.top) * 100
                / imageRect.height(), 0, 100);
    }

    // Rotate in 0-100 based coordinates
    public void rotateRect(RectF rect, int r) {
        if (r == 0) {
            return;
        }

        boolean clockwise = r > 0;

        int value = (r % 360);
        value = Math.abs(value);

        while (value > 0) {
            if (clockwise) {
                // Rotate once clock-wise around center
                float temp = rect.bottom;
                rect.bottom = rect.right;
                rect.right = 100 - rect.top;
                rect.top = rect.left;
                rect.left = 100 - temp;
            } else {
                // Rotate once counter clock-wise around center
                float temp = rect.left;
                rect.left = rect.top;
                rect.top = 100 - rect.right;
                rect.right = rect.bottom;
                rect.bottom = 100 - temp;
            }
            value -= 90;
        }
    }

    public int getImageRotation() {
        return rotation;
    }

    public void setListener(CropListener listener) {
        this.listener = listener;
    }

    public void setZoomWidget(TattooZoomWidget zoomWidget) {
        this.zoomWidget = zoomWidget;
    }

    /**
     * Returns 1 when no zoom widget is set, so drag deltas are used as they are.
     */
    public float getZoomFactor() {
        if (zoomWidget != null) {
            return zoomWidget.getZoomFactor();
        }

        return 1;
    }

    /**
     * Edge handles are added before corners; the touch code's two passes make the corner-first
     * priority, not this order.
     */
    public final void rebuildHandles() {
        handlePoints.clear();

        if (handleFlags.topCenter) {
            handlePoints.add(new PointF(0.5f, 0));
        }
        if (handleFlags.rightCenter) {
            handlePoints.add(new PointF(1, 0.5f));
        }
        if (handleFlags.bottomCenter) {
            handlePoints.add(new PointF(0.5f, 1));
        }
        if (handleFlags.leftCenter) {
            handlePoints.add(new PointF(0, 0.5f));
        }

        if (handleFlags.topLeft) {
            handlePoints.add(new PointF(0, 0));
        }
        if (handleFlags.topRight) {
            handlePoints.add(new PointF(1, 0));
        }
        if (handleFlags.bottomRight) {
            handlePoints.add(new PointF(1, 1));
        }
        if (handleFlags.bottomLeft) {
            handlePoints.add(new PointF(0, 1));
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewBounds = new Rect();
        viewBounds.set(0, 0, w, h);

        viewBounds.inset(handleInset, handleInset);
    }
}
