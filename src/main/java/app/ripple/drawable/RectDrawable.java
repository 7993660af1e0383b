/*
 * Fills its whole bounds with the state color, alpha-scaled by the base class.
 */
package app.ripple.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;

public class RectDrawable extends ColorStateDrawable {

    public RectDrawable(ColorStateList colors) {
        super(colors);
    }

    @Override
    public void drawContent(Canvas canvas, Paint paint) {
        canvas.drawRect(getBounds(), paint);
    }
}
