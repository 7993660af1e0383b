package app.ui.fragments.seekbar.indicator;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.ripple.drawable.MorphDrawable.MorphListener;

/**
 * Owns the popup window that shows the seek bar label above the thumb.
 */
public class FloatingIndicator {
    public IndicatorContainer container;
    public int[] offset = new int[2];
    public Point size = new Point();
    public boolean showing;
    public final WindowManager windowManager;
    public MorphListener listener;

    public class IndicatorContainer extends FrameLayout implements MorphListener {
        public int floatOffset;
        public IndicatorLabel indicator;

        public void setFloatOffset(int offset) {
            this.floatOffset = offset;
            // Centres the label on offset. For example, offset 300 with width 80 gives left 260.
            int left = this.floatOffset - (this.indicator.getMeasuredWidth() / 2);
            ViewGroup viewGroup = this.indicator;
            // Shifts by the difference from the current left without a new layout pass.
            viewGroup.offsetLeftAndRight(left - viewGroup.getLeft());
            // Software rendering needs an explicit redraw to show the shift.
            if (!isHardwareAccelerated()) {
                invalidate();
            }
        }

        public IndicatorContainer(Context context, AttributeSet attributeSet, int defStyleAttr, String str) {
            super(context);
            this.indicator = new IndicatorLabel(context, attributeSet, defStyleAttr, str);
            addView(this.indicator, new LayoutParams(-2, -2, 51));
        }

        @Override
        public void onLayout(boolean z, int i, int i2, int i3, int i4) {
            // Applies the same centring rule as setFloatOffset on each layout pass.
            int left = this.floatOffset - (this.indicator.getMeasuredWidth() / 2);
            ViewGroup viewGroup = this.indicator;
            viewGroup.layout(left, 0, viewGroup.getMeasuredWidth() + left, this.indicator.getMeasuredHeight());
        }

        @Override
        public void onMeasure(int i, int i2) {
            measureChildren(i, i2);
            // Width comes from the given spec and height from the label.
            setMeasuredDimension(MeasureSpec.getSize(i), this.indicator.getMeasuredHeight());
        }

        @Override
        public void onForward() {
            if (FloatingIndicator.this.listener != null) {
                FloatingIndicator.this.listener.onForward();
            }
        }

        @Override
        public void onReverse() {
            if (FloatingIndicator.this.listener != null) {
                FloatingIndicator.this.listener.onReverse();
            }
            // The listener runs first, then the window is removed.
            FloatingIndicator.this.dismiss();
        }
    }

    public void dismiss() {
        // The guard makes repeat calls harmless. Removal happens immediately, not on a later pass.
        if (this.showing) {
            this.showing = false;
            this.windowManager.removeViewImmediate(this.container);
        }
    }

    public FloatingIndicator(Context context, AttributeSet attributeSet, int defStyleAttr, String str) {
        this.windowManager = (WindowManager) context.getSystemService("window");
        this.container = new IndicatorContainer(context, attributeSet, defStyleAttr, str);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Screen size in pixels is the size used when measuring the container.
        this.size.set(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }
}
