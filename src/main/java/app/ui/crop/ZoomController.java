/*
 * Groups the editor's zoom view, zoom widget, scroll view, model, background holder and container.
 * The snap methods map coordinates through the zoom view when one is set and otherwise return the
 * input unchanged. reset clears the zoom offsets, focus and start point, then redraws.
 */
package app.ui.crop;

import android.widget.FrameLayout;
import android.widget.ScrollView;

import app.tattoo.ui.EditorModel;
import app.tattoo.ui.ZoomImageView;

import jalteno.tattoomaker.fonttattoodesign.Image.TattooBackgroundImageHolder;
import jalteno.tattoomaker.fonttattoodesign.TattooZoomWidget;

public class ZoomController {

    public ZoomImageView zoomView;
    public TattooZoomWidget zoomWidget;
    public ScrollView scrollView;
    public EditorModel overlay;
    public TattooBackgroundImageHolder backgroundHolder;
    public FrameLayout container;

    public void reset() {
        if (zoomView != null) {
            zoomView.zoomOffsetX = 0;
            zoomView.zoomOffsetY = 0;
            zoomView.zoomFocus = null;
            zoomView.zoomStart = null;
            zoomView.invalidate();
        }
    }

    /**
     * Passes a half-size of 0, so x is mapped as a single point rather than an edge of a box.
     */
    public float snapX(float x, boolean centre) {
        if (zoomView != null) {
            return zoomView.mapCoordinate(x, 0, true, centre);
        }

        return x;
    }

    public float snapY(float y, boolean centre) {
        if (zoomView != null) {
            return zoomView.mapCoordinate(y, 0, false, centre);
        }

        return y;
    }

    /**
     * Only the container and widget are set here; the other fields stay null until assigned, and
     * the snap and reset methods then fall back or do nothing.
     */
    public ZoomController(FrameLayout container, TattooZoomWidget zoomWidget) {
        this.container = container;
        this.zoomWidget = zoomWidget;
    }

    /**
     * Returns at least 1, for example before layout when the height is 0, so callers can divide by
     * it.
     */
    public int getContainerHeight() {
        return Math.max(1, container.getHeight());
    }

    public int getContainerWidth() {
        return Math.max(1, container.getWidth());
    }

    public float snapLeft(float left, float halfWidth, boolean centre) {
        if (zoomView != null) {
            return zoomView.mapCoordinate(left, halfWidth, true, centre);
        }

        // Without a zoom view only left is returned, unmapped.
        return left;
    }

    public float snapTop(float top, float halfHeight, boolean centre) {
        if (zoomView != null) {
            return zoomView.mapCoordinate(top, halfHeight, false, centre);
        }

        return top;
    }
}
