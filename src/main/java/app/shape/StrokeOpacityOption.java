/*
 * Passes its stored value to the stroke's setZoom method when applied.
 */
package app.shape;

public class StrokeOpacityOption implements BezierView.BezierAction {
    public final int value;

    public StrokeOpacityOption(BezierView view, int value) {
        this.value = value;
    }

    @Override
    public void apply(BrushStroke object) {
        object.setZoom(value);
    }
}
