/*
 * Mirrors every progress change of the fill opacity slider into its label. Only changes made by
 * the user are sent to the panel's listener, scaled from a percent to 0..255.
 */
package app.editor.options;

import jalteno.tattoomaker.fonttattoodesign.controls.SeekBar.TattooDiscreteSeekBar;

public class OpacitySeekListener implements TattooDiscreteSeekBar.OnProgressChangeListener{
    public final BezierToolsPanel panel;
    public final ValueRow labelView;

    @Override
    public void onStartTracking(TattooDiscreteSeekBar discreteSeekBar) {

    }

    @Override
    public void onStopTracking(TattooDiscreteSeekBar discreteSeekBar) {

    }

    @Override
    public void onProgressChanged(TattooDiscreteSeekBar discreteSeekBar, int progress, boolean fromUser) {
        this.labelView.setValue(progress);
        if(fromUser){
            // Percent becomes 0..255 with truncation, so 50 gives (int)127.5 = 127 and 100 gives
            // 255. panel.listener is not null-checked here, so it must be set before the user
            // drags the bar.
            this.panel.listener.setFillOpacity((int)(255f*( (float)progress /100f) ));
        }
    }

    public OpacitySeekListener(BezierToolsPanel panel, ValueRow fillOpacityLabel) {
        this.panel = panel;
        this.labelView = fillOpacityLabel;
    }
}
