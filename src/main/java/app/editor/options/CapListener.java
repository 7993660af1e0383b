/*
 * Turns a cap selector position into a Paint.Cap for the panel's tool listener, and does nothing
 * while that listener is null.
 */
package app.editor.options;

import android.graphics.Paint;

import jalteno.tattoomaker.fonttattoodesign.controls.TattooSegmentedSelector;

public class CapListener implements TattooSegmentedSelector.OnSegmentSelectedListener {
    public final BezierToolsPanel host;

    public CapListener(BezierToolsPanel host_) {
        host = host_;
    }

    @Override
    public void onSegmentSelected(int selectedCapPosition) {
        if (host.listener != null) {
            BezierToolsPanel.BezierToolListener bezierToolListener = host.listener;
            // Position 2 maps to SQUARE, 1 to BUTT, and 0 or any other value to ROUND.
            Paint.Cap cap = selectedCapPosition == 2 ? Paint.Cap.SQUARE : selectedCapPosition == 1 ? Paint.Cap.BUTT : Paint.Cap.ROUND;
            bezierToolListener.setStrokeCap(cap);
        }
    }
}
