/*
 * Runnable that shows a seek bar's floating indicator if the indicator is enabled and the bar is
 * not in edit mode. It first schedules the thumb's delayed task 100 ms ahead and marks it
 * scheduled. If the indicator is already showing, it only replays the open animation. Otherwise it
 * needs the bar's window token: it measures the indicator container, places it as a separate
 * window above the thumb, centers the label on the thumb and animates it open.
 */
package app.ui.fragments.seekbar;

import android.graphics.Rect;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

import app.ui.fragments.seekbar.indicator.FloatingIndicator;
import app.tattoo.ui.editor.seekbar.indicator.drawable.ThumbDrawable;

import jalteno.tattoomaker.fonttattoodesign.controls.SeekBar.TattooDiscreteSeekBar;

public class IndicatorShowTask implements Runnable {
    public final TattooDiscreteSeekBar seekBar;

    public IndicatorShowTask(TattooDiscreteSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public void run() {
        TattooDiscreteSeekBar seekBar = this.seekBar;
        if (seekBar.indicatorEnabled && !seekBar.isInEditMode()) {
            ThumbDrawable thumb = seekBar.thumb;
            thumb.scheduleSelf(thumb.delayedTask, SystemClock.uptimeMillis() + 100L);
            thumb.taskScheduled = true;
            FloatingIndicator floatingIndicator = seekBar.indicator;
            Rect mm = seekBar.thumb.getBounds();

            if (floatingIndicator.showing) {
                floatingIndicator.container.indicator.animateOpen();
            } else {
                // A null token means the bar is not attached to a window. Then nothing is added
                // and showing stays false, although the thumb task is already scheduled.
                IBinder windowToken = seekBar.getWindowToken();
                if (windowToken != null) {
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.gravity = 8388659;
                    // These -1 sizes are replaced by the measured width and height before addView.
                    params.width = -1;
                    params.height = -1;
                    params.format = -3;
                    // panel window that takes neither focus nor touches
                    params.flags = params.flags & ~0x68218 | 0x8000 | 8 | 0x10 | 0x200;
                    params.type = 1000;
                    params.token = windowToken;
                    params.softInputMode = 3;
                    params.setTitle("DiscreteSeekBar Indicator:" + Integer.toHexString(floatingIndicator.hashCode()));
                    params.gravity = 8388659;
                    int bottom = mm.bottom;
                    // Width is exactly the display width; a height mode of Integer.MIN_VALUE is
                    // MeasureSpec.AT_MOST, which caps the height at the display height.
                    floatingIndicator.container.measure(
                            View.MeasureSpec.makeMeasureSpec(floatingIndicator.size.x, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(floatingIndicator.size.y, Integer.MIN_VALUE));
                    int measuredHeight = floatingIndicator.container.getMeasuredHeight();
                    int paddingBottom = floatingIndicator.container.indicator.getPaddingBottom();
                    seekBar.getLocationInWindow(floatingIndicator.offset);
                    params.x = 0;
                    // Places the window so that its bottom sits at the thumb's bottom plus the
                    // label's bottom padding, measured in window coordinates. For example, a bar
                    // at y 800 with a measured height of 120, a thumb bottom of 60 and padding of
                    // 10 gives y = 800 - 120 + 60 + 10 = 750.
                    params.y = floatingIndicator.offset[1] - measuredHeight + bottom + paddingBottom;
                    params.width = floatingIndicator.size.x;
                    params.height = measuredHeight;
                    // Set before addView, so a later run takes the animateOpen-only branch and
                    // dismiss knows there is a window to remove.
                    floatingIndicator.showing = true;
                    int centerX = mm.centerX();
                    // Converts the thumb's center x into window x by adding the bar's window x, so
                    // the label is centered over the thumb.
                    floatingIndicator.container.setFloatOffset(centerX + floatingIndicator.offset[0]);
                    floatingIndicator.windowManager.addView(floatingIndicator.container, params);
                    floatingIndicator.container.indicator.animateOpen();
                }
            }
        }
    }
}
