/*
 * Passes its stored value to the stroke's rotate method when applied.
 */
package app.shape;

public class FillOpacityOption implements BezierView.BezierAction {
    public final int value;

    public FillOpacityOption(BezierView view, int value) {
        this.value = value;
    }

    @Override
    public void apply(BrushStroke object) {
        object.rotate(value);
    }
}
