/*
 * Mirrors seek bar progress into a ValueRow on every change, and for changes made by the user also
 * sends the value to the panel's listener as a stroke opacity.
 */
package app.editor.options;

import jalteno.tattoomaker.fonttattoodesign.controls.SeekBar.TattooDiscreteSeekBar;

public class SeekListener implements TattooDiscreteSeekBar.OnProgressChangeListener {
    public final BezierToolsPanel slider;
    public final ValueRow target;

    public SeekListener(BezierToolsPanel slider_, ValueRow target_) {
        slider = slider_;
        target = target_;
    }

    @Override
    public void onStartTrackingTouch(TattooDiscreteSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(TattooDiscreteSeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(TattooDiscreteSeekBar seekBar, int value, boolean fromUser) {
        target.setValue(value);
        if (fromUser && slider.listener != null) {
            // Percent to an alpha byte, truncated: 50 becomes 127.
            slider.listener.setStrokeOpacity((int) ((((float) value) / 100.0f) * 255.0f));
        }
    }
}
