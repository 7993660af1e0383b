/*
 * Makes the covered text use one typeface in both the draw and the measure passes, so line widths
 * and breaks match what is drawn.
 */
package app.common.main.fontpicker;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws and measures the covered characters in one typeface.
 */
public class FontSpan extends MetricAffectingSpan {

    public final Typeface typeface;

    public FontSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    public void apply(Paint paint) {
        // Only the typeface changes; the paint's size and colour stay as they were.
        paint.setTypeface(typeface);
    }
}
