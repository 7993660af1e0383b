/*
 * Sets a stroke's fill from a stored mode, colour and gradient, then redraws the editor. Mode 1
 * takes index from the colour's alpha, and any other mode sets it to 255; the mode itself goes
 * into style.strokeWidth.
 */
package app.shape;

import android.graphics.Color;

import app.tattoo.ui.GradientDialog.Gradient;

public class FillColorOption implements BezierView.BezierAction {
    public final int kind;
    public final int color;
    public final Gradient colorSource;
    public final BezierView editor;

    public FillColorOption(BezierView view, int style, int color, Gradient source) {
        this.kind = style;
        this.color = color;
        this.colorSource = source;
        this.editor = view;
    }

    @Override
    public void apply(BrushStroke object) {
        object.index = (kind == 1)? Color.alpha(color) : 255;
        object.style.opacity = color;
        object.style.setPrimaryColor(colorSource);
        object.style.strokeWidth = kind;
        editor.invalidate();
    }
}
