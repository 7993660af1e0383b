package jalteno.tattoomaker.fonttattoodesign.effects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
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
        // Scale is clamped to at least 1, so a shrunk canvas never gives a factor below one.
        float scaleX = Math.max(1, vals[Matrix.MSCALE_X]);
        float scaleY = Math.max(1, vals[Matrix.MSCALE_Y]);
        // Only the width is used here, unlike the longer side that the noise background takes.
        int pixelDimensions = getWidth();
        // No stripes drawable is available, so drawing always fails here.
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
