/*
 * Draws and edits a two-point arrow: a body outline between a start point and an end point, with a
 * head at each end taken from a fixed list of head shapes. attach must run first. It restores or
 * defaults the sizes, heads and style, hides the view, and posts a task that sets the points once
 * the view has a size and then shows it. Touch drags move one end or the whole arrow and mark the
 * cached start, body and end paths dirty; onDraw rebuilds only the dirty paths, then strokes and
 * fills them. saveState writes the same values back to a Bundle, with coordinates and size stored
 * relative to the container.
 */
package app.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import app.tattoo.ui.GraphicsUtils;
import app.tattoo.ui.GradientDialog.Gradient;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class ArrowView extends View {
    /**
     * Default base size in pixels; scaled heads multiply it by their multiplier, so 7dp times 2
     * gives a 14dp head.
     */
    public static final int defaultArrowSize = (int) GraphicsUtils.dpToPx(7);

    public PointF startPoint = new PointF();
    public PointF endPoint = new PointF();
    public PointF controlPoint = new PointF();
    public Paint handlePaint, handleShadowPaint, fillPaint, strokePaint;
    public ArrowHeadBase startArrowHead, endArrowHead;
    public Path startPath, bodyPath, endPath;
    public BrushSettings style;     // Fill and stroke settings
    /**
     * Both opacities are percentages, turned into an alpha in onDraw by multiplying by 2.55.
     */
    public int fillOpacity = 100;         // Fill Opacity
    public int strokeOpacity = 50;         // Stroke Opacity
    public float handleRadius;
    /**
     * Dirty flags for the three cached paths; onDraw rebuilds each flagged path and then clears
     * all three.
     */
    public boolean modified, needsBodyUpdate = true, needsStartUpdate = true, needsEndUpdate = true;

    public float arrowSize;
    public float beginArrowMultiplier, endArrowMultiplier;
    /**
     * InitLayoutTask sets size to the view's measured size and places the first points from size
     * and origin.
     */
    public PointF origin, size;
    /**
     * The point dragged in the current gesture, or null between gestures so that stray moves do
     * nothing.
     */
    public PointF selectedPoint;
    public float deltaX, deltaY;
    public float lastX, lastY;
    public ArrowListener listener;
    /**
     * Union of the non-empty path bounds, refreshed only while a gradient mode is active and
     * passed to the gradient shaders.
     */
    public RectF bounds;

    /**
     * When it carries arrowData, attach restores from that bundle instead of using defaults.
     */
    public ImageShapeView savedState = null;
    /**
     * Set only while exportBitmap draws, so that onDraw leaves out the handles.
     */
    public boolean exporting = false;

    /**
     * The view stays invisible until the posted task has set the points, because the default
     * layout needs getWidth and getHeight, which exist only after layout. Either branch sets
     * style, which onDraw reads.
     */
    public void attach(ArrowListener listener) {
        setVisibility(INVISIBLE);
        if (savedState != null && savedState.arrowData != null) {
            int width = TattooMainActivity.canvasInfo.getContainerWidth();
            int height = TattooMainActivity.canvasInfo.getContainerHeight();
            Bundle b = savedState.arrowData;
            // Multipliers are stored as int percent, so 200 restores as 2.0; the keys are the ones
            // saveState writes.
            endArrowMultiplier = b.getInt("KIo9", 200) / 100f;
            beginArrowMultiplier = b.getInt("eP5VGFx", 200) / 100f;
            // Size is stored as a fraction of the container width; for example, 0.02 with a 500px
            // container gives 10px.
            arrowSize = Float.parseFloat(b.getString("Hhkf80")) * width;

            int index = b.getInt("tZP1b", 0);
            try {
                // A missing class, an out-of-range index or a failed instantiation all fall back
                // to NoArrowHead.
                endArrowHead = (ArrowHeadBase) ArrowHeadBase.arrowTypes[index].newInstance();
            } catch (Exception ignored) {
                endArrowHead = new NoArrowHead();
            }
            index = b.getInt("OgjZ25L5", 0);
            try {
                startArrowHead = (ArrowHeadBase) ArrowHeadBase.arrowTypes[index].newInstance();
            } catch (Exception ignored) {
                startArrowHead = new NoArrowHead();
            }
            // style is still null on a first attach after construction, so it is created before
            // the bundle is read into it.
            if (style == null) {
                style = new BrushSettings();
            }
            style.fromBundle(b.getBundle("amVtWE"));
            strokeOpacity = b.getInt("W1Ma0Tw", 100);
            fillOpacity = b.getInt("hXt84b", 255);

            // Four strings in the order start x, start y, end x, end y, each a fraction of the
            // container size.
            ArrayList points = b.getStringArrayList("7fQv5");
            post(new RestorePointsTask(this, width, height, points));
        } else {
            // First-time initialization (no saved state)
            arrowSize = defaultArrowSize;
            beginArrowMultiplier = 2;
            endArrowMultiplier = 2;
            endArrowHead = new OpenChevronArrowHead();
            startArrowHead = new NoArrowHead();
            style = new BrushSettings(
                    1,
                    Color.WHITE,
                    new Gradient(),
                    1,
                    Color.parseColor("#212121"),
                    new Gradient(),
                    GraphicsUtils.dpToPxInt(3),
                    Paint.Cap.ROUND);
            // Posted so that it runs after layout, when the view's width and height are known.
            post(new InitLayoutTask(this));
        }

        // The listener is told the current heads at once.
        this.listener = listener;
        listener.setStartArrowHead(startArrowHead);
        listener.setEndArrowHead(endArrowHead);
        // A freshly attached arrow counts as unmodified; only a drag in onTouchEvent sets this
        // flag.
        modified = false;
    }

    /**
     * The inverse of attach. Point coordinates are divided by the container width and height, so a
     * start x of 300 in a 600px container is saved as "0.5" and scales when restored into another
     * size. Multipliers are truncated to int percent, so 1.234 is saved as 123.
     */
    public Bundle saveState() {
        Bundle b = new Bundle();
        int width = TattooMainActivity.canvasInfo.getContainerWidth();
        int height = TattooMainActivity.canvasInfo.getContainerHeight();
        b.putBundle("amVtWE", style.toBundle());
        b.putStringArrayList("7fQv5", new ArrayList(Arrays.asList(
                String.valueOf(startPoint.x / width), String.valueOf(startPoint.y / height),
                String.valueOf(endPoint.x / width), String.valueOf(endPoint.y / height)
        )));

        b.putInt("KIo9", (int) (endArrowMultiplier * 100f));
        b.putInt("eP5VGFx", (int) (beginArrowMultiplier * 100f));
        b.putString("Hhkf80", String.valueOf(arrowSize / width));
        // Heads are saved by their position in arrowTypes, so that order must stay stable for
        // saved bundles to keep their meaning.
        b.putInt("tZP1b", indexOfArrow(endArrowHead));
        b.putInt("OgjZ25L5", indexOfArrow(startArrowHead));
        b.putInt("W1Ma0Tw", strokeOpacity);
        b.putInt("hXt84b", fillOpacity);

        return b;
    }

    /**
     * Sets paints, paths and defaults that match the first-time branch of attach; style stays null
     * until attach assigns it.
     */
    public ArrowView(Context context) {
        super(context);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        arrowSize = defaultArrowSize;
        beginArrowMultiplier = 2;
        endArrowMultiplier = 2;
        handleRadius = GraphicsUtils.dpToPx(6);
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(0xFFFFFFFF);
        handleShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handleShadowPaint.setColor(Color.argb(160, 0, 0, 0));
        handleShadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        handleShadowPaint.setStrokeWidth(GraphicsUtils.dpToPx(2));
        startPath = new Path();
        bodyPath = new Path();
        endPath = new Path();
        endArrowHead = new OpenChevronArrowHead();
        startArrowHead = new NoArrowHead();
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        bounds = new RectF();
        origin = new PointF();
        size = new PointF(100, 100);
    }

    /**
     * Returns one fresh head per arrowTypes entry in the same order, so index i here matches
     * indexOfArrow; any entry that fails to instantiate becomes a NoArrowHead.
     */
    public static ArrowHeadBase[] getArrowInstances() {
        int count = ArrowHeadBase.arrowTypes.length;
        ArrowHeadBase[] instances = new ArrowHeadBase[count];
        for (int i = 0; i < instances.length; ++i) {
            try {
                instances[i] = (ArrowHeadBase) ArrowHeadBase.arrowTypes[i].newInstance();
            } catch (Exception ignored) {
                instances[i] = new NoArrowHead();
            }
        }
        return instances;
    }

    /**
     * Draws circles only at the two end points; the control point gets no handle.
     */
    public void drawHandles(Canvas canvas, Paint paint) {
        canvas.drawCircle(startPoint.x, startPoint.y, handleRadius, paint);
        canvas.drawCircle(endPoint.x, endPoint.y, handleRadius, paint);
    }

    /**
     * Compares exact classes, so a subclass of a listed head does not match; null or an unlisted
     * head returns 0, the NoArrowHead slot.
     */
    public final int indexOfArrow(ArrowHeadBase ah) {
        if (ah != null) {
            for (int i = 0; i < ArrowHeadBase.arrowTypes.length; ++i)
                if (ah.getClass().equals(ArrowHeadBase.arrowTypes[i]))
                    return i;
        }
        return 0;
    }

    /**
     * The points keep their pixel positions; only the cached paths are rebuilt on the next draw.
     */
    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        needsBodyUpdate = true;
        needsStartUpdate = true;
        needsEndUpdate = true;
    }

    /**
     * The bitmap is the view size times scale, so scale 2 on a 300x200 view gives 600x400; a scale
     * of zero or less makes createBitmap throw.
     */
    public Bitmap exportBitmap(int scale) {
        Rect frame = new Rect(0, 0, getWidth(), getHeight());

        // Initialize bitmap and canvas
        Bitmap bitmap = Bitmap.createBitmap(
                frame.width() * scale,
                frame.height() * scale,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        canvas.translate(frame.left * -1, frame.top * -1);
        // Handles are not drawn while exporting
        exporting = true;
        draw(canvas);
        exporting = false;

        return bitmap;
    }

    /**
     * Always consumes the event, so this view receives the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
            deltaX = deltaY = 0;
            // Touching away from the handles drags the whole arrow
            selectedPoint = controlPoint;
            // Hit radius is four times the handle radius, for example 24dp for a 6dp handle.
            float selectionRadius = handleRadius * 4;
            PointF points[] = {startPoint, endPoint, controlPoint};
            for (PointF p : points) {
                float dx = p.x - x;
                float dy = p.y - y;
                if ((float) Math.sqrt(dy * dy + dx * dx) < selectionRadius) {
                    selectedPoint = p;
                    break;
                }
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            deltaX = x - lastX;
            deltaY = y - lastY;
            lastX = x;
            lastY = y;
            if (selectedPoint != null) {
                // The dragged point is snapped through canvasInfo, but when the whole arrow moves,
                // both ends shift by the raw unsnapped delta.
                selectedPoint.set(TattooMainActivity.canvasInfo.snapX(selectedPoint.x + deltaX, true),
                        TattooMainActivity.canvasInfo.snapY(selectedPoint.y + deltaY, true));
                if (selectedPoint == controlPoint) {
                    endPoint.set(endPoint.x + deltaX, endPoint.y + deltaY);
                    startPoint.set(startPoint.x + deltaX, startPoint.y + deltaY);
                } else
                    controlPoint = GraphicsUtils.offsetPoint(startPoint, endPoint, 0.5f);
                needsBodyUpdate = true;
                needsStartUpdate = true;
                needsEndUpdate = true;
                modified = true;
                invalidate();
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // Clears the snapping state in canvasInfo and ends the gesture, so later moves are
            // ignored until the next down.
            TattooMainActivity.canvasInfo.reset();
            selectedPoint = null;
        }

        return true;
    }

    /**
     * Rebuilds the dirty paths first, then sets up the paints, strokes, fills, and finally draws
     * the handles unless exporting.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The body is a closed four-corner outline. Points offset by arrowSize near each end are
        // rotated by plus and minus 90 about the end points and then moved along the start-to-end
        // line.
        if (needsBodyUpdate) {
            bodyPath.reset();
            PointF a = GraphicsUtils.offsetPointAlong(startPoint, endPoint, 1, arrowSize);
            PointF b = GraphicsUtils.offsetPointAlong(endPoint, startPoint, 1, arrowSize);
            PointF p1 = GraphicsUtils.rotatePoint(a, endPoint, 90);
            PointF p2 = GraphicsUtils.rotatePoint(a, endPoint, -90);
            PointF p3 = GraphicsUtils.rotatePoint(b, startPoint, 90);
            PointF p4 = GraphicsUtils.rotatePoint(b, startPoint, -90);
            GraphicsUtils.movePointAlong(p1, startPoint, endPoint, 1);
            GraphicsUtils.movePointAlong(p2, startPoint, endPoint, 1);
            GraphicsUtils.movePointAlong(p3, endPoint, startPoint, 1);
            GraphicsUtils.movePointAlong(p4, endPoint, startPoint, 1);
            bodyPath.moveTo(p1.x, p1.y);
            bodyPath.lineTo(p2.x, p2.y);
            bodyPath.lineTo(p3.x, p3.y);
            bodyPath.lineTo(p4.x, p4.y);
            bodyPath.close();
        }
        // The end head gets endPoint and a second point offset from startPoint toward endPoint by
        // the head size; heads that are not scaled use the plain arrowSize.
        if (needsEndUpdate)
            endArrowHead.drawTo(endPath, endPoint,
                    GraphicsUtils.offsetPointAlong(startPoint, endPoint, 1,
                            endArrowHead.isScaled() ? arrowSize * endArrowMultiplier : arrowSize));

        if (needsStartUpdate)
            startArrowHead.drawTo(startPath, startPoint,
                    GraphicsUtils.offsetPointAlong(endPoint, startPoint, 1,
                            startArrowHead.isScaled() ? arrowSize * beginArrowMultiplier : arrowSize));

        needsBodyUpdate = false;
        needsEndUpdate = false;
        needsStartUpdate = false;

        // The value 2 in either mode field selects a gradient, which needs bounds; otherwise
        // bounds keeps its last value.
        if (style.strokeWidth == 2 || style.shadowX == 2) {
            // Union of the bounds of all non-empty paths, used for gradient shaders
            bounds.set(0, 0, 0, 0);
            Path[] paths = {startPath, bodyPath, endPath};
            RectF pathBounds = new RectF();
            for (int i = 0; i < 3; i++) {
                paths[i].computeBounds(pathBounds, false);
                // Empty paths, such as a NoArrowHead's, are skipped so their zero rect does not
                // pull the union toward the origin.
                if (bounds != null && (pathBounds.width() != 0 || pathBounds.height() != 0)) {
                    if (bounds.width() == 0 && bounds.height() == 0) {
                        bounds.set(pathBounds);
                    } else {
                        bounds.set(Math.min(bounds.left, pathBounds.left), Math.min(bounds.top, pathBounds.top),
                                Math.max(bounds.right, pathBounds.right), Math.max(bounds.bottom, pathBounds.bottom));
                    }
                }
            }
        }

        // In gradient mode the fill shader comes from primaryColor; otherwise the shader is
        // cleared and style.opacity is used as the solid fill colour.
        if (style.strokeWidth == 2)
            fillPaint.setShader(style.primaryColor.createShaderForRect(bounds));
        else {
            fillPaint.setShader(null);
            fillPaint.setColor(style.opacity);
        }
        // setAlpha runs after setColor because setColor replaces the alpha; for example, 50
        // percent gives 127 after the int cast of 127.5.
        fillPaint.setAlpha((int) (fillOpacity * 2.55));

        if (style.shadowX == 2)
            strokePaint.setShader(style.secondaryColor.createShaderForRect(bounds));
        else {
            strokePaint.setShader(null);
            strokePaint.setColor(style.shadowY);
        }
        strokePaint.setAlpha((int) (strokeOpacity * 2.55));

        // style.hardness is the outline width, and zero skips the stroke pass. The stroke is drawn
        // before the fill, so the fill covers its inner half.
        strokePaint.setStrokeWidth(style.hardness);
        if (style.hardness > 0) {
            canvas.drawPath(startPath, strokePaint);
            canvas.drawPath(bodyPath, strokePaint);
            canvas.drawPath(endPath, strokePaint);
        }

        canvas.drawPath(startPath, fillPaint);
        canvas.drawPath(bodyPath, fillPaint);
        canvas.drawPath(endPath, fillPaint);
        // The shadow paint is drawn first with a 2dp stroke, so it shows as a dark ring around the
        // white handle.
        if (!exporting) {
            drawHandles(canvas, handleShadowPaint);
            drawHandles(canvas, handlePaint);
        }
    }

    /**
     * Only the paint changes, so no path is marked dirty.
     */
    public void setStrokeWidth(int width) {
        style.hardness = width;
        invalidate();
    }

    /**
     * The body and both heads depend on arrowSize, so all three paths are rebuilt.
     */
    public void setArrowSize(int s) {
        arrowSize = s;
        needsBodyUpdate = true;
        needsStartUpdate = true;
        needsEndUpdate = true;
        invalidate();
    }

    public void setStartArrowHead(ArrowHeadBase ah) {
        // listener is null before attach, so a head set earlier is not reported.
        if (listener != null)
            listener.setStartArrowHead(ah);
        startArrowHead = ah;
        needsStartUpdate = true;
        invalidate();
    }

    public void setEndArrowHead(ArrowHeadBase ah) {
        if (listener != null)
            listener.setEndArrowHead(ah);
        endArrowHead = ah;
        needsEndUpdate = true;
        invalidate();
    }

    /**
     * Only the start head uses this multiplier, so only the start path is rebuilt.
     */
    public void setBeginArrowMultiplier(float value) {
        beginArrowMultiplier = value;
        needsStartUpdate = true;
        invalidate();
    }

    public void setEndArrowMultiplier(float value) {
        endArrowMultiplier = value;
        needsEndUpdate = true;
        invalidate();
    }

    //---------------------------- Fill Opacity  ----------------------------

    public void setFillOpacity(int opacity) {
        // Takes a percentage from 0 to 100; it becomes an alpha only in onDraw.
        fillOpacity = opacity;
        invalidate();
    }

    //---------------------------- Edge Opacity  ----------------------------

    public void setStrokeOpacity(int opacity) {
        // Takes a percentage from 0 to 100, scaled by 2.55 when drawn.
        strokeOpacity = opacity;
        invalidate();
    }

    /**
     * Receives the current heads from attach and each later head change made through the setters.
     */
    public interface ArrowListener {
        void setStartArrowHead(ArrowHeadBase arrowHead);

        void setEndArrowHead(ArrowHeadBase arrowHead);
    }

    /**
     * A head shape. Its position in arrowTypes is the index saved and restored in bundles.
     */
    public static abstract class ArrowHeadBase {
        public static Class[] arrowTypes = new Class[]{
                NoArrowHead.class,
                OpenChevronArrowHead.class,
                CircleArrowHead.class,
                SlantArrowHead.class,
                LineArrowHead.class,
                FeatheredArrowHead.class,
                BarbedArrowHead.class};

        /**
         * Resets the path so it holds only the current head. When both points coincide the path
         * stays empty and drawHead is not called.
         */
        public void drawTo(Path path, PointF a1, PointF a2) {
            path.reset();
            if (a1.x != a2.x || a1.y != a2.y)
                drawHead(path, a1, a2);
        }

        /**
         * a is the arrow end (start or end point); b lies on the arrow line at head-size distance
         * from it.
         */
        public abstract void drawHead(Path path, PointF a1, PointF a2);

        /**
         * When true, onDraw multiplies arrowSize by the end's multiplier to place b.
         */
        public boolean isScaled() {
            return true;
        }
    }

    /**
     * Draws nothing and is not scaled, so it leaves the end path empty.
     */
    public static class NoArrowHead extends ArrowHeadBase {
        @Override
        public void drawHead(Path path, PointF a, PointF b) {
        }

        @Override
        public final boolean isScaled() {
            return false;
        }
    }

    /**
     * Closed triangle through b and two points from rotating b about a by +90 and -90.
     */
    public static class OpenChevronArrowHead extends ArrowHeadBase {
        @Override
        public void drawHead(Path path, PointF a, PointF b) {
            PointF p1 = GraphicsUtils.rotatePoint(b, a, 90);
            PointF p2 = GraphicsUtils.rotatePoint(b, a, -90);
            path.moveTo(p1.x, p1.y);
            path.lineTo(b.x, b.y);
            path.lineTo(p2.x, p2.y);
            path.close();
        }
    }

    /**
     * Circle centred on a, with a radius equal to the distance from a to b.
     */
    public static class CircleArrowHead extends ArrowHeadBase {
        @Override
        public void drawHead(Path path, PointF a, PointF b) {
            path.addCircle(a.x, a.y, GraphicsUtils.pointDistance(a, b), Path.Direction.CCW);
        }
    }

    /**
     * Closed quadrilateral of four points, each 90 degrees apart around a, starting 45 degrees
     * from b.
     */
    public static class SlantArrowHead extends ArrowHeadBase {
        @Override
        public void drawHead(Path path, PointF a, PointF b) {
            PointF p1 = GraphicsUtils.rotatePoint(b, a, 45);
            PointF p2 = GraphicsUtils.rotatePoint(p1, a, 90);
            PointF p3 = GraphicsUtils.rotatePoint(p2, a, 90);
            PointF p4 = GraphicsUtils.rotatePoint(p3, a, 90);
            path.moveTo(p1.x, p1.y);
            path.lineTo(p2.x, p2.y);
            path.lineTo(p3.x, p3.y);
            path.lineTo(p4.x, p4.y);
            path.close();
        }
    }

    /**
     * Like SlantArrowHead, but the first corner is b itself, with no 45-degree offset.
     */
    public static class LineArrowHead extends ArrowHeadBase {
        @Override
        public void drawHead(Path path, PointF a, PointF b) {
            PointF p1 = new PointF(b.x, b.y);
            PointF p2 = GraphicsUtils.rotatePoint(p1, a, 90);
            PointF p3 = GraphicsUtils.rotatePoint(p2, a, 90);
            PointF p4 = GraphicsUtils.rotatePoint(p3, a, 90);
            path.moveTo(p1.x, p1.y);
            path.lineTo(p2.x, p2.y);
            path.lineTo(p3.x, p3.y);
            path.lineTo(p4.x, p4.y);
            path.close();
        }
    }

    /**
     * Closed six-point outline from b through two pairs of points offset from a at factors 1.8 and
     * 2.2 and rotated plus and minus 90 about p1, passing back through a.
     */
    public static class FeatheredArrowHead extends ArrowHeadBase {
        @Override
        public void drawHead(Path path, PointF a, PointF b) {
            PointF p1 = GraphicsUtils.offsetPointAlong(a, b, -1, 0);
            PointF p2 = GraphicsUtils.offsetPointAlong(a, p1, 1.8f, 0);
            PointF p3 = GraphicsUtils.offsetPointAlong(a, p1, 2.2f, 0);
            PointF p4 = new PointF(p2.x, p2.y);
            PointF p5 = new PointF(p3.x, p3.y);
            p2 = GraphicsUtils.rotatePoint(p2, p1, 90);
            p3 = GraphicsUtils.rotatePoint(p3, p1, 90);
            p4 = GraphicsUtils.rotatePoint(p4, p1, -90);
            p5 = GraphicsUtils.rotatePoint(p5, p1, -90);
            path.moveTo(b.x, b.y);
            path.lineTo(p3.x, p3.y);
            path.lineTo(p2.x, p2.y);
            path.lineTo(a.x, a.y);
            path.lineTo(p4.x, p4.y);
            path.lineTo(p5.x, p5.y);
            path.close();
        }
    }

    /**
     * Open five-point path that is not scaled. The side points are moved along the a-to-b line by
     * twice the a-to-b distance, and the path is left unclosed.
     */
    public static class BarbedArrowHead extends ArrowHeadBase {
        @Override
        public void drawHead(Path path, PointF a, PointF b) {
            float size = 2 * GraphicsUtils.pointDistance(a, b);
            PointF p1 = GraphicsUtils.rotatePoint(b, a, 90);
            PointF p2 = new PointF(p1.x, p1.y);
            GraphicsUtils.movePointAlong(p2, a, b, size);
            PointF p3 = GraphicsUtils.rotatePoint(b, a, -90);
            PointF p4 = new PointF(p3.x, p3.y);
            GraphicsUtils.movePointAlong(p4, a, b, size);
            path.moveTo(p1.x, p1.y);
            path.lineTo(p2.x, p2.y);
            path.lineTo(b.x, b.y);
            path.lineTo(p4.x, p4.y);
            path.lineTo(p3.x, p3.y);
        }

        @Override
        public final boolean isScaled() {
            return false;
        }
    }
}
