package app.editor.options;

import jalteno.tattoomaker.fonttattoodesign.controls.SeekBar.TattooDiscreteSeekBar;

/**
 * Stroke width slider of the bezier tools: the label follows every change, user changes set the
 * width (px) of the selected curve.
 */
public class StrokeWidthListener implements TattooDiscreteSeekBar.OnProgressChangeListener {
    public final BezierToolsPanel panel;
    public final ValueRow label;

    public StrokeWidthListener(BezierToolsPanel panel, ValueRow label) {
        this.panel = panel;
        this.label = label;
    }

    @Override
    public void onProgressChanged(TattooDiscreteSeekBar seekBar, int value, boolean fromUser) {
        label.setValue(value);
        if (fromUser && panel.listener != null) {
            panel.listener.setStrokeWidth(value);
        }
    }
}
