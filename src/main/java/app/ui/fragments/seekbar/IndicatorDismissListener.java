/*
 * Ends a thumb's indicator state when the indicator's morph runs in reverse: it marks the thumb
 * closed, clears its scheduled flag, unschedules its delayed task and redraws it. The forward end
 * does nothing.
 */
package app.ui.fragments.seekbar;

import app.ripple.drawable.MorphDrawable.MorphListener;
import app.tattoo.ui.editor.seekbar.indicator.drawable.ThumbDrawable;

import jalteno.tattoomaker.fonttattoodesign.controls.SeekBar.TattooDiscreteSeekBar;

public class IndicatorDismissListener implements MorphListener {
    public final TattooDiscreteSeekBar seekBar;

    public IndicatorDismissListener(TattooDiscreteSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public void onForward() {
    }

    @Override
    public void onReverse() {
        ThumbDrawable thumb = this.seekBar.thumb;
        thumb.open = false;
        thumb.taskScheduled = false;
        thumb.unscheduleSelf(thumb.delayedTask);
        thumb.invalidateSelf();
    }
}
