/*
 * Draws a horizontal row of icon segments and marks one segment at a time as selected by filling
 * its background with the accent color. Segments come from addIcons or addPathIcons, which both
 * reset the selection to the first one. onSizeChanged sizes segmentRect and iconRect for the first
 * slot, then onDraw and segmentAt each slide the shared segmentRect right by its own width, one
 * step per segment. A touch marks a segment pressed on down, and lifting on that same segment
 * selects it and notifies the listener.
 */
package jalteno.tattoomaker.fonttattoodesign.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import app.tattoo.ui.GraphicsUtils;
import app.shape.ArrowView;

import jalteno.tattoomaker.fonttattoodesign.R;

public class TattooSegmentedSelector extends View {
    public Paint strokePaint;
    public Paint fillPaint;
    public Paint iconPaint;
    public Paint textPaint;

    public int iconColor = Color.BLACK;
    public int selectedIconColor = Color.parseColor("#f5f3f0");
    public int pressedIconColor = Color.parseColor("#9d9d9d");

    /**
     * Converted from dp to pixels once, when the view is constructed.
     */
    public int itemWidth = GraphicsUtils.dpToPxInt(24);
    public int itemHeight = GraphicsUtils.dpToPxInt(24);
    public int verticalPadding = GraphicsUtils.dpToPxInt(8);
    public int itemSpacing = GraphicsUtils.dpToPxInt(8);
    public int cornerRadius = GraphicsUtils.dpToPxInt(20);

    /**
     * List order is left-to-right slot order, and a segment's index here is what setSelected takes
     * and the listener receives.
     */
    public ArrayList<Segment> segments;
    public Segment selectedSegment = null;
    public Segment pressedSegment = null;
    /**
     * Shared mutable rects: onDraw and segmentAt both move segmentRect, so each resets it with
     * offsetTo before walking the slots.
     */
    public RectF bounds = new RectF();
    public RectF segmentRect = new RectF();
    public RectF iconRect = new RectF();
    public OnSegmentSelectedListener listener = null;

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width;
        int height;

        // The measure specs are ignored. With 3 segments at 24dp and 8dp spacing and padding,
        // width is 24*3 + 16*4 = 136dp and height is 24 + 16 = 40dp. With no segments, width is 24
        // + 16*2 = 64dp.
        height = itemHeight;
        height += verticalPadding * 2;

        width = itemWidth;
        width *= Math.max(1, segments.size());
        width += (itemSpacing + verticalPadding) * (2 + Math.max(segments.size() - 1, 0));

        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        bounds.set(0, 0, getWidth(), getHeight());
        // Insetting by the stroke width keeps a stroke drawn on these bounds inside the view.
        bounds.inset(strokePaint.getStrokeWidth(), strokePaint.getStrokeWidth());

        // Each segment gets an equal share of the inset width, and Math.max avoids dividing by
        // zero when the list is empty.
        segmentRect.set(bounds.left, bounds.top, bounds.left + bounds.width() / Math.max(1, segments.size()), bounds.bottom);
        // The icon square uses itemWidth for both sides, and it is centered in the first slot.
        iconRect.set(0, 0, itemWidth, itemWidth);
        iconRect.offset(segmentRect.centerX() - iconRect.centerX(), segmentRect.centerY() - iconRect.centerY());
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Resets to the first slot, because an earlier draw or segmentAt left segmentRect past the
        // last segment.
        segmentRect.offsetTo(bounds.left, bounds.top);
        iconRect.offset(segmentRect.centerX() - iconRect.centerX(), segmentRect.centerY() - iconRect.centerY());

        for (int i = 0; i < segments.size(); ++i) {
            if (segments.get(i).selected) {
                // The fill is drawn before the icon so the icon sits on top of it.
                canvas.drawRoundRect(segmentRect, cornerRadius, cornerRadius, fillPaint);
            }

            Segment segment = segments.get(i);

            // This is the same object as iconRect, not a copy, so it follows iconRect's current
            // position.
            final RectF iconRectCopy = iconRect;

            int iconColor;
            // Selected takes priority over pressed, so pressing the selected segment keeps its
            // selected color.
            if (segment.selected) {
                iconColor = selectedIconColor;
            } else if (segment.pressed) {
                iconColor = pressedIconColor;
            } else {
                iconColor = this.iconColor;
            }

            if (segment.icon != null) {
                segment.icon.setBounds((int) iconRectCopy.left, (int) iconRectCopy.top, (int) iconRectCopy.right, (int) iconRectCopy.bottom);
                // SRC_ATOP tints only the drawable's opaque pixels, and the filter is cleared
                // afterwards so the tint doesn't stay on the drawable object.
                segment.icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
                segment.icon.draw(canvas);
                segment.icon.setColorFilter(null);
            } else if (segment.pathIcon != null) {
                iconPaint.setColor(iconColor);
                drawSheetIcon(canvas, segment.pathIcon, iconPaint, iconRectCopy);
            }

            // Steps to the next slot and re-centers the icon square in it.
            segmentRect.offset(segmentRect.width(), 0);
            iconRect.offset(segmentRect.centerX() - iconRect.centerX(), segmentRect.centerY() - iconRect.centerY());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        int eventAction = event.getActionMasked();
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                Segment hitSegment = segmentAt(x, y);
                // A down outside every segment leaves pressedSegment null, so the matching up or
                // cancel selects nothing.
                if (hitSegment != null) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                    hitSegment.pressed = true;
                    pressedSegment = hitSegment;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedSegment != null) {
                    Segment touchSegment = segmentAt(x, y);
                    // Selection happens only when the finger lifts inside the segment it went down
                    // on. CANCEL never selects.
                    if (eventAction == MotionEvent.ACTION_UP && touchSegment == pressedSegment) {
                        int segmentIndex = segments.indexOf(pressedSegment);
                        setSelected(segmentIndex);
                        if (listener != null) {
                            listener.onSegmentSelected(segmentIndex);
                        }
                    }
                }
                if (pressedSegment != null) {
                    // The pressed state is cleared on every up or cancel, whether or not a
                    // selection happened.
                    pressedSegment.pressed = false;
                }
                pressedSegment = null;
                break;
            default:
                // Other actions are consumed without redrawing
                return true;
        }

        // Redraws after down, up and cancel so the pressed or selected colors show.
        invalidate();
        return true;
    }

    public void initPaints() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(GraphicsUtils.dpToPx(0));

        // The fill copies the stroke paint's accent color and anti-aliasing, then switches to fill
        // style.
        fillPaint = new Paint(strokePaint);
        fillPaint.setStyle(Paint.Style.FILL);

        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(GraphicsUtils.spToPx(14));
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Replaces the default black icon color with the white color resource.
        iconColor = ContextCompat.getColor(getContext(), R.color.white);
    }

    private void drawSheetIcon(Canvas canvas, ArrowView.ArrowHeadBase icon, Paint paint, RectF rect) {
        float width = rect.width();
        PointF center = new PointF(rect.centerX(), rect.centerY());

        // The bar is 0.3w wide and 0.7w tall, centered 0.2w below the icon center, so it spans
        // from 0.15w above the center to 0.55w below it.
        RectF topPart = new RectF(0, 0, 0.3f * width, 0.7f * width);
        topPart.offset(center.x - topPart.centerX(), center.y + width * 0.2f - topPart.centerY());
        canvas.drawRect(topPart, paint);

        Path path = new Path();
        // The arrowhead path is built from the center and a point straight above it: 0.4w above
        // when the head is scaled, 0.15w otherwise. The whole path is then lifted by 0.1w.
        icon.drawTo(path, center, new PointF(center.x, center.y - width * (icon.isScaled() ? 0.4f : 0.15f)));

        path.offset(0, -width * 0.1f);
        canvas.drawPath(path, paint);
    }

    public TattooSegmentedSelector(Context context) {
        super(context);
        segments = new ArrayList<>();
        initPaints();
    }

    public TattooSegmentedSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        segments = new ArrayList<>();
        initPaints();
    }

    public class Segment {
        public Drawable icon = null;
        public ArrowView.ArrowHeadBase pathIcon = null;
        public boolean selected = false;
        public boolean pressed = false;

        public Segment(int iconRes) {
            try {
                // If the resource lookup fails, icon stays null. With no pathIcon either, the
                // segment draws nothing but still takes a slot and can be selected.
                icon = ContextCompat.getDrawable(getContext(), iconRes);
            } catch (Exception e) {
                icon = null;
            }
        }

        public Segment(ArrowView.ArrowHeadBase pathIcon) {
            this.pathIcon = pathIcon;
        }
    }

    public void addIcons(int... ids) {
        for (int id : ids) {
            segments.add(new Segment(id));
        }

        // requestLayout is needed because the measured width depends on segment count.
        // setSelected(0) moves any earlier selection back to the first segment.
        requestLayout();
        setSelected(0);
    }

    public void addPathIcons(ArrowView.ArrowHeadBase... icons) {
        for (ArrowView.ArrowHeadBase icon : icons) {
            segments.add(new Segment(icon));
        }

        requestLayout();
        setSelected(0);
    }

    public void setSelected(int index) {
        if (segments.isEmpty()) {
            return;
        }

        // The index is clamped, so with 3 segments -1 selects index 0 and 10 selects index 2.
        selectedSegment = segments.get(Math.min(segments.size() - 1, Math.max(0, index)));

        for (Segment segment : segments) {
            segment.selected = segment == selectedSegment;
        }

        invalidate();
    }

    public void setListener(OnSegmentSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the segment whose slot contains the point, or null outside bounds. It leaves
     * segmentRect moved, which is why onDraw resets it.
     */
    public Segment segmentAt(float x, float y) {
        if (!bounds.contains(x, y)) {
            return null;
        }

        segmentRect.offsetTo(bounds.left, bounds.top);
        for (int i = 0; i < segments.size(); ++i) {
            if (segmentRect.contains(x, y)) {
                return segments.get(i);
            }

            segmentRect.offset(segmentRect.width(), 0);
        }

        return null;
    }

    public interface OnSegmentSelectedListener {
        /**
         * Receives the selected segment's position in add order.
         */
        void onSegmentSelected(int segment);
    }
}
