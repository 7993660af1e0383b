/*
 * Base drawable that paints with a color picked from a ColorStateList by the current state, scaled
 * by the drawable's own alpha; subclasses supply only the shape through drawContent.
 */
package app.ripple.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public abstract class ColorStateDrawable extends Drawable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ColorStateList colors;
    public int currentColor;
    public int alpha = 0xFF;

    public ColorStateDrawable(ColorStateList colors) {
        super();
        this.colors = colors;
        currentColor = colors.getDefaultColor();
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(currentColor);
        // Multiplies the color's alpha by alpha, plus 1 for values of 128 and up, then shifts by
        // 8, so alpha 255 keeps the color alpha exact; color alpha 200 with alpha 128 gives
        // 200*129>>8 = 100.
        paint.setAlpha(
            Color.alpha(currentColor) * (alpha + (alpha >> 7)) >> 8);
        drawContent(canvas, paint);
    }

    public abstract void drawContent(Canvas canvas, Paint paint);

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }


    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public boolean setState(int[] stateSet) {
        boolean invalidateSelf = false;
        // Falls back to the current color when no state entry matches.
        int color = colors.getColorForState(stateSet, currentColor);

        if (color != currentColor) {
            invalidateSelf = true;
            currentColor = color;
        }

        if (invalidateSelf) {
            invalidateSelf();
        }
        // Because || short-circuits, the base setState runs only when the color did not change.
        return invalidateSelf || super.setState(stateSet);
    }

    @Override
    public boolean isStateful() {
        return colors.isStateful() || super.isStateful();
    }
}
