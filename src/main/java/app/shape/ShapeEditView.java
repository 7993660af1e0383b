/*
 * Interactive Android view that draws one editable vector shape inside a rectangle and lets the
 * user move it, or resize it by dragging anchor handles. ShapePath builds the Path for the current
 * bounds. Fill and stroke settings live in a BrushSettings plus separate alpha and blur fields,
 * and each setter changes them and then requests a redraw. restoreState and saveState move the
 * bounds, style and shape type in and out of a Bundle, with the bounds stored as percentages of
 * the container size from TattooMainActivity.canvasInfo. Drawing and touch handling do nothing
 * until setShapeType or restoreState has given the view a shape and bounds.
 */
package app.shape;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import app.tattoo.ui.GraphicsUtils;
import app.editor.options.AppConstants;
import app.editor.options.ButtonView;
import app.editor.options.SliderView;
import app.editor.options.ValueRow;
import app.tattoo.ui.GradientDialog.Gradient;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;
import jalteno.tattoomaker.fonttattoodesign.controls.TattooSegmentedSelector;

public class ShapeEditView extends View {

    public ShapePath shape;
    public RectF bounds;

    // Posiciones relativas (0..1) de las anclas dentro de bounds
    public ArrayList<PointF> anchors = new ArrayList<>();
    /**
     * Anchor grabbed on ACTION_DOWN, compared by its relative coordinates during ACTION_MOVE to
     * decide which edges follow the finger; null means the whole rectangle is dragged.
     */
    public PointF activeAnchor = null;
    /**
     * Touch tolerance for grabbing an anchor, and also the base from which the drawn handle radii
     * are derived.
     */
    public int anchorRadius = GraphicsUtils.dpToPxInt(18);

    /**
     * Smallest width or height in pixels that an anchor drag can produce.
     */
    public int minSize = 3;

    public BrushSettings style;
    /**
     * Set on every ACTION_MOVE and cleared by restoreState, so it records whether the user dragged
     * since the last restore.
     */
    public boolean moved;
    /**
     * Stroke and fill alphas are kept as 0..255, while the sliders work in percent.
     */
    public int strokeAlpha = 255;
    public int fillAlpha = 255;
    public int blurRadius;
    /**
     * While true, onDraw skips the dashed guide rectangle and the anchor handles, so only the
     * shape itself is painted.
     */
    public boolean rendering = false;
    public ImageShapeView host = null;
    /** Set by the panel editing this shape; the activity clears both when the panel closes. */
    public Object listener;
    public ImageShapeView target;

    /**
     * With saved data on the host, the type is restored without resetting style or animating, and
     * the stored values then overwrite the style; without data, a rect is created with default
     * style and centered by the posted layout step. An unreadable type name falls back to rect.
     */
    public void restoreState() {
        ShapePath.ShapeType type = ShapePath.ShapeType.rect;
        setVisibility(VISIBLE);
        if (host != null && host.shapeData != null) {
            Bundle data = host.shapeData;
            if (data == null) return;
            try { type = ShapePath.ShapeType.valueOf(data.getString("mfp2JbFB")); } catch (Exception e) { }
            setShapeType(type, false, false);
            // El rectángulo se guarda en porcentaje del contenedor
            RectF area = GraphicsUtils.rectFromStrings(data.getStringArrayList("vCScn1x"));
            int w = TattooMainActivity.canvasInfo.getContainerWidth();
            int h = TattooMainActivity.canvasInfo.getContainerHeight();
            bounds = new RectF(area.left / 100f * w,
                    area.top / 100f * h,
                    area.right / 100f * w,
                    area.bottom / 100f * h);
            style.fromBundle(data.getBundle("mrdCt2Pon"));
            fillAlpha = data.getInt("3GsP", 255);
            strokeAlpha = data.getInt("3JaWTe", 255);
            blurRadius = data.getInt("UTRQ");
            shape.roundness = data.getInt("2Xskb7");
            invalidate();
        } else {
            setShapeType(type, true, true);
        }
        moved = false;
    }

    public ShapeEditView(Context context) {
        super(context);
        // Software layering is needed because BlurMaskFilter, used for the stroke blur, is not
        // drawn under hardware acceleration.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        style = new BrushSettings();
        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setStyle(Paint.Style.STROKE);
        // Dashes and gaps of 10 dp each for the guide rectangle around the bounds.
        guidePaint.setPathEffect(new DashPathEffect(new float[] { GraphicsUtils.dpToPxInt(10), GraphicsUtils.dpToPxInt(10) }, 0));
        guidePaint.setStrokeWidth(GraphicsUtils.dpToPxInt(2));
        guidePaint.setColor(Color.DKGRAY);
        guidePaint.setAlpha(200);
        anchorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        anchorPaint.setColor(Color.DKGRAY);
        resetStyle();
    }

    @Override
    public void onDraw(final Canvas canvas) {
        if (bounds == null || shape == null) return;

        // Trazo y relleno, sólidos o degradados
        if (shape != null && bounds != null) {
            Path path = shape.buildPath(bounds);
            // style.hardness acts as the stroke width; zero means no stroke is drawn at all.
            if (style.hardness != 0) {
                style.applyTo(strokePaint);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeWidth(style.hardness);
                // style.shadowX selects the stroke mode: 1 paints the solid color in
                // style.shadowY, 2 uses the secondary gradient fitted to the bounds.
                if (style.shadowX == 1) {
                    strokePaint.setShader(null);
                    strokePaint.setColor(style.shadowY);
                } else if (style.shadowX == 2) {
                    strokePaint.setShader(style.secondaryColor.createShaderForRect(bounds));
                    // Opaque black under a shader lets the gradient show at full strength, and
                    // setAlpha afterwards applies strokeAlpha, which setColor would otherwise
                    // overwrite.
                    strokePaint.setColor(Color.BLACK);
                }
                strokePaint.setAlpha(strokeAlpha);
                // A new mask filter is built on each draw from blurRadius; the blur applies to the
                // stroke only, not the fill.
                strokePaint.setMaskFilter(blurRadius != 0 ? new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL) : null);
                canvas.drawPath(path, strokePaint);
            }
            // style.strokeWidth selects the fill mode in the same way: 1 for the solid color in
            // style.opacity, 2 for the primary gradient.
            if (style.strokeWidth == 1) {
                fillPaint.setShader(null);
                fillPaint.setColor(style.opacity);
            } else if (style.strokeWidth == 2) {
                fillPaint.setShader(style.primaryColor.createShaderForRect(bounds));
                fillPaint.setColor(Color.BLACK);
            }
            fillPaint.setAlpha(fillAlpha);
            canvas.drawPath(path, fillPaint);
        }

        // Guías y anclas
        if (!rendering) {
            canvas.drawRect(bounds, guidePaint);
            Paint p = anchorPaint;
            for (PointF a : anchors) {
                PointF screen = toCanvasPoint(a);
                float x = screen.x, y = screen.y;
                // Las esquinas se dibujan más grandes que los puntos medios
                float r = anchorRadius / (a.x != 0.5f && a.y != 0.5f ? 2 : 3);
                canvas.drawCircle(x, y, r, p);
            }
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Returning true even with nothing to edit keeps the gesture stream coming to this view.
        if (bounds == null || shape == null) return true;
        PointF touch = new PointF(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                deltaX = deltaY = 0;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                activeAnchor = null;
                // The first anchor within anchorRadius wins, and setShapeType adds midpoints
                // before corners, so midpoints take priority where handles overlap.
                for (PointF a : anchors) {
                    PointF screen = toCanvasPoint(a);
                    float dx = screen.x - touch.x, dy = screen.y - touch.y;
                    boolean result = (float) Math.sqrt(dx * dx + dy * dy) <= anchorRadius;
                    if (result) {
                        activeAnchor = a;
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                deltaX = event.getX() - lastTouchX;
                deltaY = event.getY() - lastTouchY;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                PointF ancla = activeAnchor;
                moved = true;
                if (ancla != null) {
                    // first and top mean the anchor sits on the left or top edge, so the opposite
                    // edge stays fixed and the new size is measured from it to the snapped finger
                    // position.
                    boolean first = ancla.x == 0;
                    boolean top = ancla.y == 0;
                    float w = (TattooMainActivity.canvasInfo.snapX(event.getX(), false));
                    float h = (TattooMainActivity.canvasInfo.snapY(event.getY(), false));
                    float nw = Math.max(minSize, first ? bounds.right - w : w - bounds.left);
                    float nh = Math.max(minSize, top ? bounds.bottom - h : h - bounds.top);
                    // Top and bottom midpoints change only the height, and left and right
                    // midpoints only the width.
                    if (ancla.x == 0.5f) {
                        bounds.top = top ? bounds.bottom - nh : bounds.top;
                        bounds.bottom = top ? bounds.bottom : bounds.top + nh;
                    } else if (ancla.y == 0.5f) {
                        bounds.right = first ? bounds.right : bounds.left + nw;
                        bounds.left = first ? bounds.right - nw : bounds.left;
                    } else {
                        // Corners scale uniformly by the smaller ratio to keep the aspect ratio:
                        // 100x50 dragged toward 150x100 gives ratio 1.5 and 150x75.
                        float bw = (float)bounds.width(), bh = (float)bounds.height();
                        float ratio = Math.min(nw / bw, nh / bh);
                        bw *= ratio;
                        bh *= ratio;
                        // Right and bottom are set before left and top so that, for a left or top
                        // anchor, the fixed far edge is used to place the moved edge.
                        bounds.right = first ? bounds.right : bounds.left + bw;
                        bounds.bottom = top ? bounds.bottom : bounds.top + bh;
                        bounds.left = first ? bounds.right - bw : bounds.left;
                        bounds.top = top ? bounds.bottom - bh : bounds.top;
                    }
                } else {
                    // With no anchor grabbed, the rectangle follows the finger delta, then its
                    // top-left is replaced by the snapped position, with half the width and height
                    // passed to the snap methods.
                    bounds.offset(deltaX, deltaY);
                    bounds.offsetTo(
                            TattooMainActivity.canvasInfo.snapLeft(bounds.left, bounds.width() * .5f, true),
                            TattooMainActivity.canvasInfo.snapTop(bounds.top, bounds.height() * .5f, true)
                    );
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Clears whatever state canvasInfo kept during snapping, and releases the anchor.
                TattooMainActivity.canvasInfo.reset();
                activeAnchor = null;
                break;
        }
        return true;
    }

    public float lastTouchX = 0, lastTouchY = 0;
    public float deltaX = 0, deltaY = 0;

    /**
     * Writes the same keys that restoreState reads, so both must change together. Bounds become
     * percentages of the container: left 250 px in a 1000 px container is stored as 25. With no
     * shape an empty bundle is returned.
     */
    public Bundle saveState() {
        Bundle data = new Bundle();
        if (shape == null) return data;
        data.putBundle("mrdCt2Pon", style.toBundle());
        data.putInt("3GsP", fillAlpha);
        data.putInt("3JaWTe", strokeAlpha);
        data.putInt("UTRQ", blurRadius);
        float w = TattooMainActivity.canvasInfo.getContainerWidth();
        float h = TattooMainActivity.canvasInfo.getContainerHeight();
        data.putStringArrayList("vCScn1x", GraphicsUtils.rectToStringList(new RectF(bounds.left * 100 / w, bounds.top * 100 / h,
                bounds.right * 100 / w, bounds.bottom * 100 / h)));
        data.putString("mfp2JbFB", shape.type.name());
        data.putInt("2Xskb7", shape.roundness);
        return data;
    }

    public void bindControls(final ButtonView shapeButton, ValueRow borderRadiusValueRow, SliderView sliderRadius, ValueRow opacityValueRow, SliderView sliderOpacity, AppConstants fillControl,
                             ValueRow strokeWidth, SliderView strokeWseekbar, ValueRow strokeAlpha, SliderView strokeAseekbar, AppConstants strokeControl, TattooSegmentedSelector capButton,
                             ValueRow blur, SliderView blurSeekbar) {
           // Controls are filled in only when the host holds saved data; otherwise they keep
           // whatever values they already show.
           if (host != null && host.shapeData != null) {
               shapeButton.setCurrShape(shape.type);
               sliderRadius.setBarValue(shape.roundness);
               // Alpha to percent: 128 becomes 50, and setOpacity turns 50 back into 128 via ceil.
               sliderOpacity.setBarValue((int) (fillAlpha * 100 / 255f));
               fillControl.setFillState(style.strokeWidth, style.opacity, style.primaryColor);
               strokeAseekbar.setBarValue((int) (this.strokeAlpha * 100 / 255f));
               strokeWseekbar.setBarValue(style.hardness);
               strokeControl.setFillState(style.shadowX, style.shadowY, style.secondaryColor);
               // Cap to selector index: SQUARE is 2, BUTT is 1, and any other cap is 0.
               capButton.setSelected(style.cap == Paint.Cap.SQUARE ? 2 : style.cap == Paint.Cap.BUTT ? 1 : 0);
               blurSeekbar.setBarValue(blurRadius);
               // Each value row copies the value back from its slider, so it shows what the slider
               // actually accepted.
               borderRadiusValueRow.setValue(sliderRadius.getBarValue());
               opacityValueRow.setValue(sliderOpacity.getBarValue());
               strokeWidth.setValue(strokeWseekbar.getBarValue());
               strokeAlpha.setValue(strokeAseekbar.getBarValue());
               blur.setValue(blurSeekbar.getBarValue());
               // The corner radius controls show only for the rect type.
               borderRadiusValueRow.setVisibility(shape.type != ShapePath.ShapeType.rect ? View.GONE : View.VISIBLE);
               sliderRadius.setVisibility(borderRadiusValueRow.getVisibility());
           }
    }

    /**
     * Integer rectangle covering the drawn pixels: the bounds are rounded outward, then grown on
     * each side by half the stroke plus the blur plus one. With hardness 10 and blur 4 it grows 10
     * px per side.
     */
    public Rect getBoundingBox() {
        if (bounds == null) return null;
        Rect r = new Rect((int) Math.floor(bounds.left), (int) Math.floor(bounds.top), (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom));
        int left = (int)-(style.hardness / 2 + blurRadius + 1);
        int top = (int)-(style.hardness / 2 + blurRadius + 1);
        // A negative inset enlarges the rectangle.
        r.inset(left, top);
        return r;
    }

    //setters
    public void setBorderRadius(int i) {
        if (shape != null) {
            shape.roundness = i;
            postInvalidate();
        }
    }

    public void setOpacity(int opacity) {
        // Percent 0..100 to alpha 0..255, rounded up: 50 gives 128, 100 gives 255.
        fillAlpha = (int) Math.ceil(opacity / 100f * 255f);
        invalidate();
    }

    public void setStroke_width(int w) {
        style.hardness = w;
        invalidate();
    }

    public void setStroke_alpha(int strokeAlpha) {
        this.strokeAlpha = (int) Math.ceil(strokeAlpha / 100f * 255f);
        invalidate();
    }

    public void setStroke_colorFill(int c) {
        // Switches the stroke to solid mode; the gradient stays stored but is ignored by onDraw.
        style.shadowX = 1;
        style.shadowY = c;
        invalidate();
    }

    public void setFillColor(int c) {
        style.strokeWidth = 1;
        style.opacity = c;
        invalidate();
    }

    public void setFillGradient(Gradient g) {
        // Switches the fill to gradient mode, which onDraw fits to the current bounds.
        style.strokeWidth = 2;
        style.setPrimaryColor(g);
        invalidate();
    }

    public void setStroke_gradientFill(Gradient g) {
        style.shadowX = 2;
        style.setSecondaryColor(g);
        invalidate();
    }

    public void setStrokeCap(Paint.Cap cap) {
        style.cap = cap;
        invalidate();
    }

    public void setStroke_blur(int n) {
        blurRadius = n;
        invalidate();
    }

    /**
     * Defaults are a solid white fill, a solid black stroke of width zero (so no stroke shows),
     * round caps, full opacity, no blur and square corners.
     */
    public void resetStyle() {
        style.strokeWidth = 1;
        style.setPrimaryColor(new Gradient());
        style.opacity = Color.WHITE;
        style.shadowX = 1;
        style.setSecondaryColor(new Gradient());
        style.shadowY = Color.BLACK;

        style.hardness = 0;
        style.cap = Paint.Cap.ROUND;
        fillAlpha = strokeAlpha = 255;
        blurRadius = 0;
        if (shape != null) shape.roundness = 0;
    }

    public void setShapeType(final ShapePath.ShapeType type, boolean resetStyle, boolean animate) {
        // A new ShapePath replaces the old one each time, so roundness is lost unless the caller
        // sets it again, as restoreState does.
        shape = new ShapePath(type, false);
        if (resetStyle) resetStyle();

        if (shape != null) {
            // Anchors are rebuilt from the shape's flags as relative points, midpoints first and
            // then corners.
            anchors.clear();
            if (shape.flags.topCenter) anchors.add(new PointF(.5f, 0f));
            if (shape.flags.rightCenter) anchors.add(new PointF(1f, .5f));
            if (shape.flags.bottomCenter) anchors.add(new PointF(.5f, 1f));
            if (shape.flags.leftCenter) anchors.add(new PointF(0f, .5f));
            if (shape.flags.topLeft) anchors.add(new PointF(0f, 0f));
            if (shape.flags.topRight) anchors.add(new PointF(1f, 0f));
            if (shape.flags.bottomRight) anchors.add(new PointF(1f, 1f));
            if (shape.flags.bottomLeft) anchors.add(new PointF(0f, 1f));
        }
        if (animate) {
            // Posted so it runs after layout, when getWidth and getHeight are known; a zero size
            // falls back to 1x1.
            post(new Runnable() {
                @Override
                public void run() {
                    if (shape == null) return;
                    int w = getWidth();
                    int h = getHeight();
                    if (w == 0 || h == 0) {
                        w = 1;
                        h = 1;
                    }
                    // The shape's width-to-height ratio is fitted to the view, halved, and
                    // centered: a 1:1 ratio in a 1000x800 view gives 800x800, then 400x400 at left
                    // 300, top 200.
                    float scaleW = (float) w / shape.widthRatio;
                    float scaleH = (float) h / shape.heightRatio;
                    float scale = Math.min(scaleW, scaleH);
                    RectF rect = new RectF(0, 0, shape.widthRatio * scale, shape.heightRatio * scale);
                    rect.right /= 2;
                    rect.bottom /= 2;
                    Point p = new Point(w / 2, h / 2);
                    rect.offset(p.x - rect.centerX(), p.y - rect.centerY());
                    bounds = rect;
                    invalidate();
                }
            });
        }
    }

    public void setIsRendering(boolean r) { rendering = r; }
    public Paint guidePaint;
    public Paint anchorPaint;
    public Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Maps a relative anchor to view pixels: (0.5, 1) in bounds (100, 50, 300, 150) gives (200,
     * 150).
     */
    public PointF toCanvasPoint(PointF point) {
        return new PointF(
                bounds.left + point.x * bounds.width(),
                bounds.top + point.y * bounds.height());
    }


}
