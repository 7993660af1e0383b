package jalteno.tattoomaker.fonttattoodesign.controls.SeekBar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import app.ripple.animation.RippleBase;
import app.tattoo.ui.editor.seekbar.indicator.drawable.ThumbDrawable;
import app.ui.fragments.seekbar.IndicatorDismissListener;
import app.ui.fragments.seekbar.IndicatorShowTask;
import app.ui.fragments.seekbar.indicator.FloatingIndicator;
import jalteno.tattoomaker.fonttattoodesign.R;

/**
 * Seek bar with a min value, a listener that can tell button steps from drags, and an optional
 * value bubble that floats over the thumb while it is dragged.
 */
public class TattooDiscreteSeekBar extends SeekBar {

    public interface OnProgressChangeListener {
        void onProgressChanged(TattooDiscreteSeekBar seekBar, int value, boolean fromUser);

        // Listeners implement the tracking calls under either pair of names; both are made.
        default void onStartTrackingTouch(TattooDiscreteSeekBar seekBar) {
        }

        default void onStopTrackingTouch(TattooDiscreteSeekBar seekBar) {
        }

        default void onStartTracking(TattooDiscreteSeekBar seekBar) {
        }

        default void onStopTracking(TattooDiscreteSeekBar seekBar) {
        }
    }

    /** Listener for an animated progress change; owner is the bar it moves. */
    public class AnimationListener implements RippleBase.Listener {
        public final TattooDiscreteSeekBar owner = TattooDiscreteSeekBar.this;
    }

    public boolean indicatorEnabled = true;
    public ThumbDrawable thumb;
    public FloatingIndicator indicator;
    public OnProgressChangeListener progressListener;
    public boolean notifyButtonAsStopTrack;
    public boolean changeFromUser;
    public final IndicatorShowTask showIndicatorTask = new IndicatorShowTask(this);

    public TattooDiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int accent = ContextCompat.getColor(context, R.color.colorAccent);
        thumb = new ThumbDrawable(ColorStateList.valueOf(accent), dpToPx(16));
        setThumb(thumb);
        // Side padding of half a thumb puts the thumb bounds in view coordinates, which the
        // indicator placement (IndicatorShowTask) takes them to be.
        setPadding(thumb.size / 2, getPaddingTop(), thumb.size / 2, getPaddingBottom());
        indicator = new FloatingIndicator(context, null, 0, "-" + Math.max(Math.abs(getMin()), Math.abs(getMax())));
        indicator.listener = new IndicatorDismissListener(this);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (indicator.showing) {
                    indicator.container.indicator.setValue(String.valueOf(progress));
                    indicator.container.setFloatOffset(thumb.getBounds().centerX() + indicator.offset[0]);
                }
                if (progressListener != null) {
                    progressListener.onProgressChanged(TattooDiscreteSeekBar.this, progress, fromUser || changeFromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                indicator.container.indicator.setValue(String.valueOf(getProgress()));
                post(showIndicatorTask);
                if (progressListener != null) {
                    progressListener.onStartTrackingTouch(TattooDiscreteSeekBar.this);
                    progressListener.onStartTracking(TattooDiscreteSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                hideIndicator();
                notifyStopTracking();
            }
        });
    }

    public int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void notifyStopTracking() {
        if (progressListener != null) {
            progressListener.onStopTrackingTouch(this);
            progressListener.onStopTracking(this);
        }
    }

    /** Closes the bubble; if it never opened, only the thumb is put back. */
    public void hideIndicator() {
        removeCallbacks(showIndicatorTask);
        if (indicator.showing) {
            indicator.container.indicator.animateClose();
        } else {
            indicator.listener.onReverse();
        }
    }

    public void setBubbleEnabled(Boolean enabled) {
        indicatorEnabled = enabled;
        if (!indicatorEnabled) {
            hideIndicator();
        }
    }

    public void setNotifyButtonAsStopTrack(boolean enabled) {
        notifyButtonAsStopTrack = enabled;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        progressListener = listener;
    }

    /**
     * Sets the progress (clamped to min..max) and reports it as a user change; with
     * setNotifyButtonAsStopTrack on, the stop-tracking calls follow, as after a drag.
     */
    public void setProgressAsIfTheUserHadDoneSo(int value) {
        changeFromUser = true;
        setProgress(value);
        changeFromUser = false;
        if (notifyButtonAsStopTrack) {
            notifyStopTracking();
        }
    }

    public void setAnimationPosition(float position) {
        setProgress(Math.round(position));
    }
}
