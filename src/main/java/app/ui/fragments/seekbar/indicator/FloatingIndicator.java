/*
 * Floating label shown in its own window through WindowManager. The caller fills offset with the
 * owner's window location and uses size, the display dimensions, to measure the container. The
 * container centers its single label on floatOffset and forwards the label's morph-end events to
 * listener. A reverse end also dismisses the window, and showing keeps dismiss from removing a
 * view that was never added.
 */
package app.ui.fragments.seekbar.indicator;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.ripple.drawable.MorphDrawable.MorphListener;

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

        /**
         * Moves the already laid-out label by the difference between the new and current left,
         * without a relayout; onLayout uses the same formula, so a later layout keeps the
         * position. For example, an offset of 300 with an 80 px label gives left 260, so a label
         * at 200 shifts by 60.
         */
        public void setFloatOffset(int offset) {
            this.floatOffset = offset;
            int left = this.floatOffset - (this.indicator.getMeasuredWidth() / 2);
            this.indicator.offsetLeftAndRight(left - this.indicator.getLeft());
            // Without hardware acceleration, the moved label is only redrawn after an explicit
            // invalidate.
            if (!isHardwareAccelerated()) {
                invalidate();
            }
        }

        public IndicatorContainer(Context context, AttributeSet attributeSet, int defStyleAttr, String widestValue) {
            super(context);
            this.indicator = new IndicatorLabel(context, attributeSet, defStyleAttr, widestValue);
            addView(this.indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        }

        @Override
        public void onLayout(boolean changed, int l, int t, int r, int b) {
            int left = this.floatOffset - (this.indicator.getMeasuredWidth() / 2);
            // Any layout bounds passed in are ignored; the label is placed at the top and centered
            // on floatOffset.
            this.indicator.layout(left, 0, this.indicator.getMeasuredWidth() + left, this.indicator.getMeasuredHeight());
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measureChildren(widthMeasureSpec, heightMeasureSpec);
            // Width follows the given spec size, the display width in IndicatorShowTask, and
            // height is just the label's height.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), this.indicator.getMeasuredHeight());
        }

        @Override
        public void onForward() {
            if (FloatingIndicator.this.listener != null) {
                FloatingIndicator.this.listener.onForward();
            }
        }

        @Override
        public void onReverse() {
            // The listener is told first, and the window is removed after it.
            if (FloatingIndicator.this.listener != null) {
                FloatingIndicator.this.listener.onReverse();
            }
            FloatingIndicator.this.dismiss();
        }
    }

    /**
     * Does nothing unless showing is true, so repeated or early calls never try to remove a view
     * that is not attached.
     */
    public void dismiss() {
        if (this.showing) {
            this.showing = false;
            this.windowManager.removeViewImmediate(this.container);
        }
    }

    public FloatingIndicator(Context context, AttributeSet attributeSet, int defStyleAttr, String widestValue) {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.container = new IndicatorContainer(context, attributeSet, defStyleAttr, widestValue);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Stores the display size at construction; a later rotation does not update it.
        this.size.set(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }
}
