/*
 * Zooms and pans one child by writing its scale and translation. The state is zoom plus
 * translateX/translateY, and applyZoom() is where it is clamped, pushed to the child and reported
 * to the listeners and the button. A pinch goes through the ScaleGestureDetector to zoomAround(),
 * which keeps the point under the fingers in place. A drag is read in onTouchEvent() as the
 * movement of the mean pointer position and applied with panBy(). A widget point equals base +
 * translate + zoom * child point, so setChild() must run before the other calls have any effect on
 * the view.
 */
package jalteno.tattoomaker.fonttattoodesign;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooZoomButton;

/**
 * Zooms and pans one child view (set with setChild) by scaling and translating it. While zoom is
 * enabled, every gesture on the widget pinches or drags the child; otherwise touches reach the
 * child as usual and the current zoom stays. The child always covers its unzoomed area.
 */
public class TattooZoomWidget extends FrameLayout {

    public interface ZoomListener {
        void setZoom(float zoom);
    }

    /**
     * Upper bound for clampZoom(); the lower bound is 1.
     */
    public static final float MAX_ZOOM = 8f;

    public List<ZoomListener> zoomListeners = new ArrayList<>();
    public View child;
    public TattooZoomButton notifyButton;
    public boolean zoomEnabled = false;
    public float zoom = 1f;
    public float translateX = 0f;
    public float translateY = 0f;
    /**
     * Pointer focus from the previous event; a MOVE pans by the difference from it.
     */
    public float lastFocusX;
    public float lastFocusY;
    public final ScaleGestureDetector scaleDetector;

    public TattooZoomWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is relative to the previous event, so it multiplies the
                // current zoom rather than replacing it.
                zoomAround(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setChild(View child) {
        this.child = child;
        if (child != null) {
            // A pivot of 0,0 makes scaling grow from the child's top-left, which is what the
            // translation formulas in this class assume.
            child.setPivotX(0);
            child.setPivotY(0);
        }
        // Applies the current zoom and translation to the new child right away.
        applyZoom(false);
    }

    public void setNotifyOnChange(TattooZoomButton button) {
        notifyButton = button;
        if (button != null) {
            button.onZoomLevelChanged(zoom);
        }
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public float getZoomFactor() {
        return zoom;
    }

    public void resetZoom(boolean animate) {
        zoom = 1f;
        translateX = 0f;
        translateY = 0f;
        applyZoom(animate);
    }

    /**
     * Zooms around the child's centre.
     */
    public void setZoomLevel(float level) {
        zoom = clampZoom(level);
        if (child != null) {
            // Keeps the centre still: with tx = w/2 * (1 - zoom), the child point w/2 lands at
            // base + w/2. Example: width 400 at zoom 2 gives tx = -200.
            translateX = child.getWidth() / 2f * (1 - zoom);
            translateY = child.getHeight() / 2f * (1 - zoom);
        }
        applyZoom(false);
    }

    /**
     * The child-space point shown at the widget's top-left corner (never negative).
     */
    public PointF getViewOrigin() {
        if (child == null) {
            return new PointF(0, 0);
        }
        PointF base = getChildBase();
        // Inverts the transform for widget point 0. Example: base 0, translateX -200 and zoom 2
        // give child x = 100.
        return new PointF(Math.max(0, (-base.x - translateX) / zoom), Math.max(0, (-base.y - translateY) / zoom));
    }

    /**
     * Keeps the widget point (focusX, focusY) over the same child point while the zoom changes.
     */
    public void zoomAround(float newZoom, float focusX, float focusY) {
        newZoom = clampZoom(newZoom);
        PointF base = getChildBase();
        // The child point under the focus was (f - base - t) / zoom; the new translation puts it
        // under f again at newZoom. Example: base 0, zoom 1, t 0, f 100, newZoom 2 give t = 100 -
        // 200 = -100.
        translateX = focusX - base.x - newZoom / zoom * (focusX - base.x - translateX);
        translateY = focusY - base.y - newZoom / zoom * (focusY - base.y - translateY);
        zoom = newZoom;
        applyZoom(false);
    }

    public void panBy(float dx, float dy) {
        translateX += dx;
        translateY += dy;
        applyZoom(false);
    }

    public float clampZoom(float value) {
        // Example: 0.5 becomes 1 and 12 becomes 8, so the child never shrinks below its laid-out
        // size.
        return Math.max(1f, Math.min(MAX_ZOOM, value));
    }

    /**
     * Untransformed top-left of the child in this widget's coordinates.
     */
    public PointF getChildBase() {
        // Sums the offsets of the child and of each ancestor up to this widget, taking off the
        // ancestors' scroll; the child's own scroll is left out because it moves only the child's
        // content.
        float x = 0, y = 0;
        View v = child;
        while (v != null && v != this) {
            x += v.getLeft() - (v == child ? 0 : v.getScrollX());
            y += v.getTop() - (v == child ? 0 : v.getScrollY());
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }
        return new PointF(x, y);
    }

    public void applyZoom(boolean animate) {
        if (child != null) {
            // The child keeps covering its own unzoomed area: w * (1 - zoom) <= translation <= 0.
            translateX = Math.min(0, Math.max(child.getWidth() * (1 - zoom), translateX));
            // Example: height 300 at zoom 2 keeps translateY within -300..0; at zoom 1 both bounds
            // are 0, so any pan is undone.
            translateY = Math.min(0, Math.max(child.getHeight() * (1 - zoom), translateY));
            if (animate) {
                // The fields already hold the final values; only the view's movement takes 200 ms.
                child.animate().scaleX(zoom).scaleY(zoom).translationX(translateX).translationY(translateY).setDuration(200);
            } else {
                child.setScaleX(zoom);
                child.setScaleY(zoom);
                child.setTranslationX(translateX);
                child.setTranslationY(translateY);
            }
        }
        // Listeners and the button hear of every apply, including plain pans and resets, not only
        // changes of zoom.
        for (ZoomListener listener : zoomListeners) {
            listener.setZoom(zoom);
        }
        if (notifyButton != null) {
            notifyButton.onZoomLevelChanged(zoom);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While zoom is enabled every event, DOWN included, is taken from the children, so none of
        // them sees the gesture.
        return zoomEnabled || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        // The detector sees every event first; the pan below is worked out separately, so a
        // two-finger move both scales and pans.
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Focus = mean of the pointers that stay down.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        if (count == 0) {
            return true;
        }
        float focusX = sumX / count, focusY = sumY / count;
        // Only MOVE pans; DOWN and pointer changes just reset the last focus, so adding or lifting
        // a finger does not shift the child.
        if (action == MotionEvent.ACTION_MOVE) {
            panBy(focusX - lastFocusX, focusY - lastFocusY);
        }
        lastFocusX = focusX;
        lastFocusY = focusY;
        return true;
    }
}
