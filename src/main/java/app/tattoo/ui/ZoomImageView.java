package app.tattoo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Grid of guide lines over the canvas. Horizontal guides lie at a fraction of the height,
 * vertical ones at a fraction of the width (0..1). With the grid settings open a guide can be
 * tapped to select it and dragged. With snapping on, objects moved on the canvas snap to the
 * guides (mapCoordinate); the line snapped to is shown until the touch ends (ZoomController.reset).
 */
public class ZoomImageView extends View {

    public interface GridSettingsListener {
        void onGridSettingsToggled(boolean visible);
    }

    /** One guide line. */
    public static class Guide {
        public float position;

        public Guide(float position) {
            this.position = position;
        }
    }

    /** The guides of one direction. */
    public class GuideSet {
        public final boolean horizontal;
        public ArrayList<Guide> lines;

        public GuideSet(boolean horizontal) {
            this.horizontal = horizontal;
        }

        /** A new guide in the middle, selected. */
        public void addGuide() {
            if (lines == null) {
                lines = new ArrayList<>();
            }
            Guide guide = new Guide(0.5f);
            lines.add(guide);
            selectedGuide = guide;
        }

        public void setPositions(float... positions) {
            lines = new ArrayList<>();
            for (float position : positions) {
                lines.add(new Guide(position));
            }
            if (selectedGuide != null && guideSetOf(selectedGuide) == null) {
                selectedGuide = null;
            }
        }

        /** Removes the guide; with selectNext the last remaining guide of any set is selected. */
        public void removeGuide(Guide guide, boolean selectNext) {
            if (lines != null) {
                lines.remove(guide);
            }
            if (selectedGuide == guide) {
                selectedGuide = null;
                if (selectNext) {
                    if (lines != null && !lines.isEmpty()) {
                        selectedGuide = lines.get(lines.size() - 1);
                    } else {
                        GuideSet other = this == horizontalGuides ? verticalGuides : horizontalGuides;
                        if (other.lines != null && !other.lines.isEmpty()) {
                            selectedGuide = other.lines.get(other.lines.size() - 1);
                        }
                    }
                }
            }
        }
    }

    public GridSettingsListener controlsListener;
    public boolean gridVisible;
    public boolean settingsVisible;
    public boolean snapEnabled;
    public final GuideSet horizontalGuides = new GuideSet(true);
    public final GuideSet verticalGuides = new GuideSet(false);
    public Guide selectedGuide;
    /** Position of the shown vertical (x) and horizontal (y) snap line; 0 when none. */
    public float zoomOffsetX;
    public float zoomOffsetY;
    /** Point of the last snap, and where the dragged guide was taken. */
    public PointF zoomFocus;
    public PointF zoomStart;
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint snapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float density;

    public ZoomImageView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setStrokeWidth(Math.max(1f, density));
        snapPaint.setStrokeWidth(Math.max(1f, density));
        snapPaint.setColor(Color.MAGENTA);
        snapPaint.setPathEffect(new DashPathEffect(new float[]{6 * density, 4 * density}, 0));
        horizontalGuides.setPositions(0.25f, 0.5f, 0.75f);
        verticalGuides.setPositions(0.25f, 0.5f, 0.75f);
    }

    public void setControlsListener(GridSettingsListener listener) {
        controlsListener = listener;
    }

    public void setGridVisible(boolean visible) {
        gridVisible = visible;
        setVisibility(visible ? VISIBLE : GONE);
        invalidate();
    }

    public void setSnap(boolean enabled) {
        snapEnabled = enabled;
        invalidate();
    }

    public GuideSet guideSetOf(Guide guide) {
        if (horizontalGuides.lines != null && horizontalGuides.lines.contains(guide)) {
            return horizontalGuides;
        }
        if (verticalGuides.lines != null && verticalGuides.lines.contains(guide)) {
            return verticalGuides;
        }
        return null;
    }

    /** Position (0..1) of the selected guide, 0 without one. */
    public float getCurrentMarkerPosition() {
        return selectedGuide == null ? 0f : selectedGuide.position;
    }

    /**
     * Snaps a coordinate of the canvas to the guides: value is an x when horizontal, else a y.
     * With half > 0 the value is the leading edge of an object of size 2 * half, and its edges
     * and centre are tried; with centre also the canvas centre line counts. Returns value
     * unchanged when snapping is off or nothing is within 8 dp.
     */
    public float mapCoordinate(float value, float half, boolean horizontal, boolean centre) {
        if (!snapEnabled || !gridVisible) {
            return value;
        }
        float size = horizontal ? getWidth() : getHeight();
        if (size <= 0) {
            return value;
        }
        ArrayList<Float> targets = new ArrayList<>();
        GuideSet set = horizontal ? verticalGuides : horizontalGuides;
        if (set.lines != null) {
            for (Guide guide : set.lines) {
                targets.add(guide.position * size);
            }
        }
        if (centre) {
            targets.add(size / 2f);
        }
        float[] offsets = half > 0 ? new float[]{0, half, half * 2} : new float[]{0};
        float best = 8 * density;
        float result = value;
        float line = 0;
        for (float target : targets) {
            for (float offset : offsets) {
                float distance = Math.abs(target - (value + offset));
                if (distance < best) {
                    best = distance;
                    result = target - offset;
                    line = target;
                }
            }
        }
        if (horizontal) {
            zoomOffsetX = line;
        } else {
            zoomOffsetY = line;
        }
        if (line != 0) {
            zoomFocus = horizontal ? new PointF(line, zoomFocus == null ? 0 : zoomFocus.y)
                    : new PointF(zoomFocus == null ? 0 : zoomFocus.x, line);
        }
        invalidate();
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!gridVisible || !settingsVisible) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                Guide nearest = null;
                float best = 24 * density;
                if (horizontalGuides.lines != null) {
                    for (Guide g : horizontalGuides.lines) {
                        float d = Math.abs(g.position * getHeight() - y);
                        if (d < best) {
                            best = d;
                            nearest = g;
                        }
                    }
                }
                if (verticalGuides.lines != null) {
                    for (Guide g : verticalGuides.lines) {
                        float d = Math.abs(g.position * getWidth() - x);
                        if (d < best) {
                            best = d;
                            nearest = g;
                        }
                    }
                }
                if (nearest == null) {
                    return false;
                }
                selectedGuide = nearest;
                zoomStart = new PointF(x, y);
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (selectedGuide == null) {
                    return false;
                }
                if (guideSetOf(selectedGuide) == horizontalGuides) {
                    selectedGuide.position = Math.max(0f, Math.min(1f, y / Math.max(1, getHeight())));
                } else {
                    selectedGuide.position = Math.max(0f, Math.min(1f, x / Math.max(1, getWidth())));
                }
                invalidate();
                return true;
            }
            default:
                zoomStart = null;
                return true;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (gridVisible) {
            drawGuides(canvas, horizontalGuides, w, h);
            drawGuides(canvas, verticalGuides, w, h);
        }
        if (zoomOffsetX != 0) {
            canvas.drawLine(zoomOffsetX, 0, zoomOffsetX, h, snapPaint);
        }
        if (zoomOffsetY != 0) {
            canvas.drawLine(0, zoomOffsetY, w, zoomOffsetY, snapPaint);
        }
    }

    public void drawGuides(Canvas canvas, GuideSet set, int w, int h) {
        if (set.lines == null) {
            return;
        }
        for (Guide guide : set.lines) {
            linePaint.setColor(guide == selectedGuide && settingsVisible ? Theme.accentColor : 0x99FFFFFF);
            if (set.horizontal) {
                float y = guide.position * h;
                canvas.drawLine(0, y, w, y, linePaint);
            } else {
                float x = guide.position * w;
                canvas.drawLine(x, 0, x, h, linePaint);
            }
        }
    }
}
