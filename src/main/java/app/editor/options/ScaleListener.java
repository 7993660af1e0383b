package app.editor.options;

import app.shape.BezierView;
import app.shape.StrokeOpacityOption;
import jalteno.tattoomaker.fonttattoodesign.controls.SeekBar.TattooDiscreteSeekBar;

/**
 * Resize slider of the bezier tools. A step (0 to 95) maps to a zoom in percent, the inverse of
 * BezierToolsPanel.updateForIndex: up to step 45, 10 + 2 * step (10 to 100); above, 6 * step - 170
 * (up to 400). The label shows the zoom; user changes resize the selected curve.
 */
public class ScaleListener implements TattooDiscreteSeekBar.OnProgressChangeListener {
    public final BezierToolsPanel panel;
    public final ValueRow label;

    public ScaleListener(BezierToolsPanel panel, ValueRow label) {
        this.panel = panel;
        this.label = label;
    }

    public static int zoomForStep(int step) {
        return step <= 45 ? 10 + 2 * step : 6 * step - 170;
    }

    @Override
    public void onProgressChanged(TattooDiscreteSeekBar seekBar, int value, boolean fromUser) {
        int zoom = zoomForStep(value);
        label.setValue(zoom);
        if (fromUser && panel.listener != null) {
            BezierView view = (BezierView) panel.listener;
            view.findSelected(new StrokeOpacityOption(view, zoom));
        }
    }
}
