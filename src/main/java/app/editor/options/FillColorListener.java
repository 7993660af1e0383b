/*
 * Reacts to the fill color picker. For a solid color (type 1) it moves the panel's fill opacity
 * slider to the color's alpha as a percent; for any other type it moves the slider to 100. It then
 * applies the color to the selection through a FillColorOption when the panel's listener is set.
 */
package app.editor.options;

import android.graphics.Color;

import app.tattoo.ui.GradientDialog.Gradient;
import app.shape.BezierView;
import app.shape.FillColorOption;

public class FillColorListener implements AppConstants.ColorChangeListener {
    public final BezierToolsPanel panel;

    @Override
    public void onColorChanged(int colorType, int primaryColor, Gradient gradient) {
        int staticValue = AppConstants.STATIC_INT;
        if(colorType ==1){
            //solid
            panel.fillOpacitySeekBar.setBarValue((int) (100f * ((float) Color.alpha(primaryColor) /
            255f)));
        }else{
            // Non-solid types reset the slider to fully opaque.
            panel.fillOpacitySeekBar.setBarValue(100);
        }
        if(panel.listener !=null){
            // The listener is cast to BezierView, so it must be one whenever it is non-null.
            BezierView listenerView = (BezierView)panel.listener;
            //apply the new fill color to the selection
            listenerView.findSelected(
                new FillColorOption(listenerView, colorType, primaryColor, gradient)
            );
        }

    }

    public FillColorListener(BezierToolsPanel panel) {
        this.panel = panel;
    }
}
