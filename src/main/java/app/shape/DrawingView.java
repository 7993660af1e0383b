/*
 * A freehand drawing View that records each touch gesture as a Stroke: a Path plus the brush
 * options in effect when the finger went down. onTouch starts a stroke on ACTION_DOWN and extends
 * its path with quadratic segments on ACTION_MOVE, using points snapped through
 * TattooMainActivity.canvasInfo. It finishes the stroke on ACTION_UP. onDraw replays every stored
 * stroke in order with one shared Paint. The curr* setters change only the options for the next
 * stroke, so strokes already drawn keep their own settings.
 */
package app.shape;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;

import app.tattoo.ui.GraphicsUtils;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class DrawingView extends View implements View.OnTouchListener {
    /**
     * A snapshot of the brush options for one gesture. The startX and startY arguments are not
     * stored.
     */
    public class Stroke {
        public boolean closed;
        public int color;
        public boolean dashed;
        public Path path;
        public PenType penType;
        public int width;
        public int blurRadius;
        public boolean filled;
        public boolean neon;

        public Stroke(int blurRadius, int color, boolean dashed, boolean filled, boolean neon, Path path, int width, PenType penType, float startX, float startY) {
            // Stays true while the gesture is in progress, and ACTION_UP sets it to false. onDraw
            // fills a filled stroke only once closed is false, so it shows as an outline until the
            // finger lifts.
            this.closed = true;
            this.penType = PenType.default_pen;
            this.blurRadius = blurRadius;
            this.color = color;
            this.dashed = dashed;
            this.filled = filled;
            this.neon = neon;
            this.path = path;
            this.width = width;
            this.penType = penType;
        }
    }

    public enum PenType {
        default_pen,
        eraser;
    }

    /**
     * A smoothing of 0 px means every move event adds a segment. setSmoothness scales up to
     * MAX_SMOOTHING.
     */
    public static final float DEFAULT_SMOOTHING = GraphicsUtils.dpToPx(0);
    public static final float MAX_SMOOTHING = GraphicsUtils.dpToPx(12);
    public boolean currDashed;
    public boolean currFill;
    public boolean currNeon;
    public Paint drawPaint;
    public boolean drawing;
    public Paint highlightPaint;
    public Paint cursorPaint;
    public int currBlur;
    public int currColor;
    public int currStrokeWidth;
    public LinkedList<Stroke> strokes;

    public float lastX;
    public float lastY;
    public float smoothing;
    public PenType penType;
    public float touchX;
    public float touchY;

    public DrawingView(Context context, int color, int strokeWidth) {
        super(context);
        strokes = new LinkedList<>();
        smoothing = DEFAULT_SMOOTHING;
        penType = PenType.default_pen;
        drawing = false;
        drawPaint = new Paint();
        this.highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // BlurMaskFilter is drawn only in software rendering. The blur and neon passes, as well as
        // the CLEAR-mode eraser strokes, are drawn on this software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setFocusable(true);
        setFocusableInTouchMode(true);
        currColor = color;
        currStrokeWidth = strokeWidth;
        setOnTouchListener(this);
        drawPaint.setAntiAlias(true);
        drawPaint.setDither(true);
        drawPaint.setColor(color);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        drawPaint.setStrokeWidth(strokeWidth);
        highlightPaint.setColor(Color.argb(180, 255, 255, 255));
        cursorPaint.setColor(Color.argb(64, 0, 0, 0));
        cursorPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Returns the path of the newest stroke, which is the one being drawn, or null when there are
     * no strokes yet.
     */
    private Path getCurrPath() {
        return (strokes == null || strokes.isEmpty()) ? null : strokes.getLast().path;
    }

    private Stroke getCurrDrawing() {
        return (strokes == null || strokes.isEmpty()) ? null : strokes.getLast();
    }

    @Override
    public void onDraw(Canvas canvas) {
        for (Stroke stroke : strokes) {
            // drawPaint is shared by all strokes. Each pass resets the transfer mode, style,
            // width, colour, mask filter and path effect so that one stroke's settings do not leak
            // into the next.
            Paint paint = drawPaint;
            // Eraser strokes clear the pixels under them on the layer. Other strokes use no
            // transfer mode and paint normally.
            PorterDuffXfermode porterDuffXfermode = stroke.penType == PenType.eraser ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null;

            paint.setXfermode(porterDuffXfermode);
            drawPaint.setStyle(Paint.Style.STROKE);

            if (stroke.filled && !stroke.closed) {
                drawPaint.setStyle(Paint.Style.FILL);
            }
            if (stroke.dashed) {
                // The dash lengths grow with the width: a width of 8 gives 18 px on and 28 px off.
                drawPaint.setPathEffect(new DashPathEffect(new float[] { stroke.width + 10, stroke.width + 20 }, 0));
            }
            // Filled strokes use a fixed width of 4 whatever width was chosen.
            drawPaint.setStrokeWidth(stroke.filled ? 4 : stroke.width);
            drawPaint.setColor(stroke.color);
            // Neon adds an extra pass with a fixed blur radius of 11 before the normal pass, which
            // is drawn on top of it as a glow.
            if (stroke.neon) {
                drawPaint.setMaskFilter(new BlurMaskFilter(11, BlurMaskFilter.Blur.NORMAL));
                canvas.drawPath(stroke.path, drawPaint);
            }
            // A blurRadius of 0 means no mask filter, so the stroke is drawn sharp.
            drawPaint.setMaskFilter(stroke.blurRadius != 0 ? new BlurMaskFilter(stroke.blurRadius, BlurMaskFilter.Blur.NORMAL) : null);
            canvas.drawPath(stroke.path, drawPaint);
            drawPaint.setMaskFilter(null);
            drawPaint.setPathEffect(null);
        }

        // The eraser cursor is a circle with a diameter of currStrokeWidth at the last touch
        // point. It is shown only while a gesture is in progress and the current pen is the
        // eraser.
        if (drawing && penType == PenType.eraser) {
            canvas.drawCircle(touchX, touchY, currStrokeWidth * 0.5f, cursorPaint);
            canvas.drawCircle(touchX, touchY, currStrokeWidth * 0.5f, highlightPaint);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // These are stored before the switch so that onDraw can place the eraser cursor under the
        // finger for every action.
        touchX = motionEvent.getX();
        touchY = motionEvent.getY();

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The new stroke copies the curr* options at this moment. Its Path is freshly
                // created, so the null check below always passes here. The down point is used
                // unsnapped.
                strokes.add(new Stroke(currBlur, currColor, currDashed, currFill, currNeon, new Path(), currStrokeWidth, penType, touchX, touchY));
                if (getCurrPath() != null) {
                    getCurrPath().reset();
                    getCurrPath().moveTo(touchX, touchY);
                    lastX = touchX;
                    lastY = touchY;
                }
                drawing = true;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Move points are passed through the canvasInfo snap helpers before they are used.
                var currX = TattooMainActivity.canvasInfo.snapX(touchX, false);
                var currY = TattooMainActivity.canvasInfo.snapY(touchY, false);

                if (getCurrPath() != null) {
                    var dx = Math.abs(currX - lastX);
                    var dy = Math.abs(currY - lastY);

                    // Points that move less than smoothing on both axes are dropped, and lastX and
                    // lastY stay put. With a smoothing of 5, a move of 3 px in x and 4 px in y
                    // adds nothing, and the next event is measured from the same anchor.
                    if (dx >= smoothing || dy >= smoothing) {
                        // The previous point is the control point and the midpoint is the end
                        // point, so the curve runs through midpoints. With last at (0,0) and the
                        // current point at (10,20), the segment ends at (5,10).
                        getCurrPath().quadTo(lastX, lastY, (currX + lastX) / 2, (currY + lastY) / 2);
                        lastX = currX;
                        lastY = currY;
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (getCurrPath() != null) {
                    // Closes the gap between the last midpoint and the last accepted point.
                    getCurrPath().lineTo(lastX, lastY);
                }
                if (getCurrDrawing() != null) {
                    getCurrDrawing().closed = false;
                }
                drawing = false;
                // canvasInfo is reset once per gesture, after the stroke is finished.
                TattooMainActivity.canvasInfo.reset();
                invalidate();
                return true;
            default:
                // All other actions are consumed without changing any stroke.
                return true;
        }
    }

    /**
     * Resets only the smoothing and the pen type. Colour, width, blur, dash, fill and neon are
     * kept.
     */
    public void resetDefaults() {
        smoothing = DEFAULT_SMOOTHING;
        penType = PenType.default_pen;
    }

    public int getCurrStrokeWidth() {
        return currStrokeWidth;
    }

    public int getSmoothness() {
        // Maps the smoothing back onto the 0..100 scale used by setSmoothness. The cast truncates
        // toward zero.
        return (int) ((smoothing - 0.1f) / (MAX_SMOOTHING - 0.1f) * 100);
    }

    public void setCurrBlur(int blur) {
        currBlur = blur;
    }

    public void setCurrColor(int color) {
        currColor = color;
    }

    public void setCurrDashed(boolean dashed) {
        currDashed = dashed;
    }

    public void setCurrFill(boolean fill) {
        currFill = fill;
    }

    public void setCurrNeon(boolean neon) {
        currNeon = neon;
    }

    public void setCurrPenType(PenType type) {
        // This affects the next stroke and also, right away, whether onDraw shows the eraser
        // cursor.
        penType = type;
    }

    public void setCurrStrokeWidth(int strokeWidth) {
        currStrokeWidth = strokeWidth;
    }

    public void setSmoothness(int i) {
        // 0 maps to 0.1 px and 100 maps to MAX_SMOOTHING. If MAX_SMOOTHING were 12 px, an input of
        // 50 would give 11.9 × 50 / 100 + 0.1 = 6.05 px. The input is not clamped.
        smoothing = (((MAX_SMOOTHING - 0.1f) * i) / 100) + 0.1f;
    }
}
