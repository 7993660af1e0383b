/*
 * Applying this action closes the given stroke by setting it closed.
 */
package app.shape;

public class ArrowEditor implements BezierView.BezierAction {
    public ArrowEditor(BezierView context) {
    }

    @Override
    public void apply(BrushStroke stroke) {
        stroke.setClosed(true);
    }
}
