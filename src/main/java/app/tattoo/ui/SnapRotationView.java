/*
 * Base view that holds rotation and resize listeners and offers snapAngle for pulling a rotation
 * onto fixed angles. Subclasses decide through accept which touches they take.
 */
package app.tattoo.ui;

import android.content.Context;
import android.view.View;

public abstract class SnapRotationView extends View {
    public RotationListener rotationListener;
    public ResizeListener resizeListener;
    /**
     * -180 lets angles near -180 snap, and 270 is written as -90.
     */
    public static final int[] snapAngles = new int[]{0,
            90,
            180,
            180 - 360, // to snap from -179 to -180
            270 - 360};

    public interface RotationListener {
        void onRotationChanged(int rotation);
    }

    public interface ResizeListener {
    }

    public SnapRotationView(Context context) {
        super(context);
    }

    /**
     * Returns the first snap angle within 3 degrees, otherwise the input: 88 gives 90, -178 gives
     * -180, and 45 stays 45.
     */
    public int snapAngle(int angle) {
        for (int snap : SnapRotationView.snapAngles)
            if (Math.abs(angle - snap) <= 3)
                return snap;
        return angle;
    }

    public abstract boolean accept(TouchData touch);

    public void setResizeListener(ResizeListener listener) {
        resizeListener = listener;
    }

    public void setRotationListener(RotationListener listener) {
        rotationListener = listener;
    }
}
