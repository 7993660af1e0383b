/*
 * Applying this action sets the given stroke to not closed.
 */
package app.shape;

public class ToggleOffOption implements BezierView.BezierAction {
    public ToggleOffOption(BezierView editor) {

    }

    @Override
    public void apply(BrushStroke brushStroke) {
        brushStroke.setClosed(false);
    }
}
