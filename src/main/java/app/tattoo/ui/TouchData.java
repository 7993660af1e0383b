/*
 * Snapshot of a touch event on a possibly rotated view: the raw screen coordinates, the plain and
 * masked action, and a position relative to the view with the view's rotation undone about its
 * pivot. One instance can be refilled with update for each event instead of allocating a new one.
 */
package app.tattoo.ui;

import android.view.MotionEvent;
import android.view.View;

public class TouchData {
    /**
     * getAction keeps the pointer-index bits, while actionMasked holds the action with them
     * stripped.
     */
    public int action;
    public int actionMasked;
    public float localX;
    public float localY;
    public float x;
    public float y;

    public TouchData() {
    }

    public TouchData(final MotionEvent motionEvent, final View view) {
        this.update(motionEvent, view);
    }

    public void update(final MotionEvent motionEvent, final View view) {
        this.x = motionEvent.getRawX();
        this.y = motionEvent.getRawY();
        this.action = motionEvent.getAction();
        this.actionMasked = motionEvent.getActionMasked();
        // Event coordinates minus the view's own position.
        this.localX = motionEvent.getX() - view.getX();
        this.localY = motionEvent.getY() - view.getY();
        final double rotation = view.getRotation();
        // Undo the view's rotation around its pivot.
        if (rotation != 0.0) {
            // Rotates by the negative angle. Example: a view turned 90 degrees with pivot (50, 50)
            // maps local (100, 50) to (50, 0).
            final double radians = Math.toRadians(-rotation);
            final double cos = Math.cos(radians);
            final double sin = Math.sin(radians);
            final float pivotX = view.getPivotX();
            final float pivotY = view.getPivotY();
            final double n = this.localX - pivotX;
            final double n2 = this.localY - pivotY;
            final double n3 = pivotX;
            this.localX = (float)(n * cos - n2 * sin + n3);
            final double n4 = pivotY;
            this.localY = (float)(n * sin + n2 * cos + n4);
        }
    }
}
