package app.editor.options;

import app.shape.BezierView;
import app.shape.FillOpacityOption;
import jalteno.tattoomaker.fonttattoodesign.controls.SeekBar.TattooDiscreteSeekBar;

/**
 * Rotation slider of the bezier tools (-180 to 180 degrees): the label follows every change,
 * user changes turn the selected curve to that angle.
 */
public class RotateListener implements TattooDiscreteSeekBar.OnProgressChangeListener {
    public final BezierToolsPanel panel;
    public final ValueRow label;

    public RotateListener(BezierToolsPanel panel, ValueRow label) {
        this.panel = panel;
        this.label = label;
    }

    @Override
    public void onProgressChanged(TattooDiscreteSeekBar seekBar, int value, boolean fromUser) {
        label.setValue(value);
        if (fromUser && panel.listener != null) {
            BezierView view = (BezierView) panel.listener;
            view.findSelected(new FillOpacityOption(view, value));
        }
    }
}
