/*
 * Draws evenly spaced translucent black diagonal stripes across the whole view. numberToRepeat
 * sets how many stripes cross the width and effectAlpha sets their opacity, and the setters redraw
 * through invalidate.
 */
package jalteno.tattoomaker.fonttattoodesign.effects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TattooStripesBg extends View {

    public int numberToRepeat = 10;
    public int effectAlpha = 90;

    public TattooStripesBg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getEffectAlpha() {
        return effectAlpha;
    }

    public int getNumberToRepeat() {
        return numberToRepeat;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float[] vals = new float[9];
        canvas.getMatrix().getValues(vals);
        float scaleX = Math.max(1, vals[Matrix.MSCALE_X]);
        float scaleY = Math.max(1, vals[Matrix.MSCALE_Y]);
        int pixelDimensions = getWidth();
        if (pixelDimensions <= 0 || numberToRepeat <= 0) {
            return;
        }
        // numberToRepeat dark stripes across the width, half a period wide, slanted by 45
        // degrees; the rotated band set is long enough to cover the corners.
        float period = pixelDimensions / (float) numberToRepeat;
        float centerX = getWidth() / 2f, centerY = getHeight() / 2f;
        // Half the diagonal reaches every corner from the centre after rotation, and one extra
        // period covers a partly visible stripe at the edges.
        float reach = (float) Math.hypot(getWidth(), getHeight()) / 2f + period;
        stripePaint.setColor(Color.BLACK);
        stripePaint.setAlpha(effectAlpha);
        // restore undoes both the clip and the rotation, so later drawing on this canvas is
        // unaffected.
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.rotate(45, centerX, centerY);
        // The start lies a whole number of periods left of centre, so a stripe begins exactly at
        // centerX. Example: a 400 by 300 view with 10 repeats gives period 40 and reach 290, so x
        // runs from -120 while below 490.
        for (float x = centerX - period * (float) Math.ceil(reach / period); x < centerX + reach; x += period) {
            canvas.drawRect(x, centerY - reach, x + period / 2f, centerY + reach, stripePaint);
        }
        canvas.restore();
    }

    public Paint stripePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setEffectAlpha(int effectAlpha) {
        this.effectAlpha = effectAlpha;
        invalidate();
    }

    public void setNumberToRepeat(int numberToRepeat) {
        this.numberToRepeat = numberToRepeat;
        invalidate();
    }
}
