/*
 * Builds a seek bar with minus and plus buttons from an inflated layout and wraps the bar behind
 * simple setters and getters. The buttons move the progress by the step field through
 * IncrementClick and DecrementClick, so changing step with setStep changes how far each press
 * moves. The constructor needs the layout to provide all three views by id, since each is used
 * right after lookup.
 */
package app.editor.options;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.tattoo.ui.Theme;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.controls.SeekBar.TattooDiscreteSeekBar;

public class SliderView extends LinearLayout {
    public ImageView minusIcon;
    public TattooDiscreteSeekBar seekBar;
    public ImageView plusIcon;
    /**
     * Amount a plus or minus press moves the progress; it defaults to one.
     */
    public int step = 1;

    public void setBubbleEnabled(Boolean h) {
        seekBar.setBubbleEnabled(h);
    }

    public int getBarValue() {
        return seekBar.getProgress();
    }

    public int getMax() {
        return seekBar.getMax();
    }

    public int getMin() {
        return seekBar.getMin();
    }

    public void setBarMax(int n) {
        seekBar.setMax(n);
    }

    public void setBarMin(int n) {
        seekBar.setMin(n);
    }

    public void setBarValue(int n) {
        seekBar.setProgress(n);
    }

    public void setNotifyButtonAsStopTrack(boolean enabled) {
        seekBar.setNotifyButtonAsStopTrack(enabled);
    }

    public void setNotifyValueChange(TattooDiscreteSeekBar.OnProgressChangeListener listener) {
        seekBar.setOnProgressChangeListener(listener);
    }

    public void setStep(int s) {
        step = s;
    }

    public void setValueFromUser(int v_) {
        seekBar.setProgressAsIfTheUserHadDoneSo(v_);
    }

    public SliderView(Context context, int min, int max, int value) {
        super(context);
        inflate(getContext(), R.layout.tattoo_slider_ui, this);
        this.plusIcon = findViewById(R.id.value_plus);
        this.minusIcon = findViewById(R.id.value_minus);
        this.seekBar = findViewById(R.id.seekbar_value);
        this.plusIcon.setColorFilter(Theme.tintColor);
        this.minusIcon.setColorFilter(Theme.tintColor);
        this.plusIcon.setOnClickListener(new IncrementClick(this));
        this.minusIcon.setOnClickListener(new DecrementClick(this));
        setBubbleEnabled(false);
        // Range is set before progress so that the starting value is applied against the requested
        // range.
        this.seekBar.setMax(max);
        this.seekBar.setMin(min);
        this.seekBar.setProgress(value);
    }
}
