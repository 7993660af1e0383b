/*
 * Reacts to a colour change by syncing the panel's opacity bar, then applying the colour to the
 * selected item of the panel's listener, which must be a BezierView for the cast to succeed.
 */
package app.editor.options;

import android.graphics.Color;

import app.tattoo.ui.GradientDialog.Gradient;
import app.shape.BezierView;
import app.shape.StrokeColorOption;

public class ColorListener implements AppConstants.ColorChangeListener {
    public final BezierToolsPanel host;

    @Override
    public void onColorChanged(int value, int v_, Gradient gradient_) {
        int mode = AppConstants.mode;
        // Alpha as a whole percentage, truncated: alpha 128 gives 50.
        int s = (int) ((Color.alpha(v_) / 255.0f) * 100.0f);
        if (value != 1) {
            s = 100;
            host.strokeOpacitySeekBar.setBarValue(s);
        } else {
            host.strokeOpacitySeekBar.setBarValue(s);
        }

        if (host.listener != null) {
            BezierView v = (BezierView) host.listener;
            v.findSelected(new StrokeColorOption(v, value, v_, gradient_));
        }
    }

    public ColorListener(BezierToolsPanel host_) {
        host = host_;
    }
}
