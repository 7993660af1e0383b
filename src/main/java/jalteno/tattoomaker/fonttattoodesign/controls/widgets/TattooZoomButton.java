package jalteno.tattoomaker.fonttattoodesign.controls.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Zoom toggle: a tap turns zoom mode on or off (shown as selected), a long press resets the zoom.
 * The zoom widget reports whether its content is zoomed in (shown as activated).
 */
public class TattooZoomButton extends ImageView {

    /**
     * Callers name the two events differently; each default hands on to the next name, so an
     * implementation overriding any one of them is reached.
     */
    public interface ZoomListener {
        default void onZoomChanged(boolean enabled) {
            onZoomToggled(enabled);
        }

        default void onZoomToggled(boolean enabled) {
            onZoomToggle(enabled);
        }

        default void onZoomToggle(boolean enabled) {
        }

        default void onZoomReset() {
            onResetZoom();
        }

        default void onResetZoom() {
        }
    }

    public ZoomListener zoomListener;
    public boolean zoomEnabled = false;

    public TattooZoomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setZoomEnabled(!zoomEnabled);
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (zoomListener != null) {
                    zoomListener.onZoomReset();
                }
                return true;
            }
        });
    }

    public void setZoomListener(ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
        setSelected(enabled);
        if (zoomListener != null) {
            zoomListener.onZoomChanged(enabled);
        }
    }

    /**
     * Called by TattooZoomWidget whenever its zoom factor changes.
     */
    public void onZoomLevelChanged(float zoomFactor) {
        setActivated(zoomFactor > 1.001f);
    }
}
