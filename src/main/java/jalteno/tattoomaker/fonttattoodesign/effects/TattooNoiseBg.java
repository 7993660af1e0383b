package jalteno.tattoomaker.fonttattoodesign.effects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

/**
 * Background view whose alpha and repeat count can change after creation.
 */
public class TattooNoiseBg extends View {

    public int numberToRepeat = 7;
    public int effectAlpha = 50;

    public TattooNoiseBg(Context context, AttributeSet attrs) {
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
        // Scale is clamped to at least 1, so a shrunk canvas never gives a factor below one.
        float scaleX = Math.max(1, vals[Matrix.MSCALE_X]);
        float scaleY = Math.max(1, vals[Matrix.MSCALE_Y]);
        // The longer side of the view is used, so one square area covers both directions.
        float pixelDimensions = Math.max((float) getWidth(), (float) getHeight());
        // No noise drawable is available, so drawing always fails here.
        throw null;
    }

    public void setEffectAlpha(int effectAlpha) {
        this.effectAlpha = effectAlpha;
        // Redraw so the new value shows on the next frame.
        invalidate();
    }

    public void setNumberToRepeat(int numberToRepeat) {
        this.numberToRepeat = numberToRepeat;
        invalidate();
    }
}
