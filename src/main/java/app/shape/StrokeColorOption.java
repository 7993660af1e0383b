/*
 * Sets a stroke's outline from a stored mode, colour and gradient, then redraws the editor. Mode 1
 * takes alpha from the colour's alpha, and any other mode sets it to 255; the mode goes into
 * style.shadowX.
 */
package app.shape;

import android.graphics.Color;

import app.tattoo.ui.GradientDialog.Gradient;

public class StrokeColorOption implements BezierView.BezierAction {
    public final int kind;
    public final int color;
    public final Gradient colorSource;
    public final BezierView editor;

    public StrokeColorOption(BezierView view, int style, int color, Gradient source) {
        this.kind = style;
        this.color = color;
        this.colorSource = source;
        this.editor = view;
    }

    @Override
    public void apply(BrushStroke object) {
        object.alpha = (kind == 1)? Color.alpha(color) : 255;
        object.style.shadowY = color;
        object.style.setSecondaryColor(colorSource);
        object.style.shadowX = kind;
        editor.invalidate();
    }
}
