/*
 * Drawable used as the background of a TattooTextSelector. Each draw builds a rectangle inside the
 * selector's padding, widened by handleMargin on both the left and right. It fills that rectangle
 * grey when showBackground is true, then always fills the same rectangle dark.
 */
package app.editor.options;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooTextSelector;

public class TextSelectorBackground extends Drawable {

    public final TattooTextSelector textSelector;

    public TextSelectorBackground(TattooTextSelector textSelector) {
        this.textSelector = textSelector;
    }

    @Override
    public void draw(Canvas canvas) {
        // A new Paint is created on every draw; its stroke width stays at the default 0, so top
        // equals the padding top.
        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.rgb(141, 139, 141));

        // Create a RectF object that will define the area of the text field
        float left = textSelector.getPaddingLeft() - textSelector.handleMargin;
        float top = textSelector.getPaddingTop() + borderPaint.getStrokeWidth();
        float right = textSelector.getWidth() - textSelector.getPaddingRight() + textSelector.handleMargin;
        float bottom = textSelector.getHeight() - textSelector.getPaddingBottom();

        RectF rect = new RectF(left, top, right, bottom);

        if(this.textSelector.showBackground ==true){
            // Draw the border for the text field
            canvas.drawRect(rect, borderPaint);
        }
        // Draw the background color for the text field
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);
        // Only this later color takes effect, so the fill is #2C2C2C rather than white.
        backgroundPaint.setColor(Color.parseColor("#2C2C2C"));
        canvas.drawRect(rect, backgroundPaint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // 0 is the value of PixelFormat.UNKNOWN.
        return 0;
    }
}
