/*
 * Draws a two-colour horizontal gradient across the full width and height of the owning preset
 * item. The shader is rebuilt on every draw from the owner's width and height fields, so the
 * gradient follows the size the owner records.
 */
package app.editor.options;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import app.tattoo.ui.GradientDialog.Gradient;

public class GradientStripDrawable extends Drawable {
    public Gradient gradient;
    public Paint paint;

    public final PresetItemView owner;

    public GradientStripDrawable(PresetItemView owner) {
        gradient = new Gradient(2, Color.parseColor("#b5bb7b"), Color.parseColor("#3a6367"));
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.owner = owner;
    }

    @Override
    public void draw(Canvas canvas) {
        // The gradient runs along the vertical midline from x=0 to x=width, so the colour changes
        // only horizontally. For example, width 200 and height 80 give a line from (0,40) to
        // (200,40).
        paint.setShader(gradient.createShader(0, owner.height * 0.5f, owner.width, owner.height * 0.5f));
        canvas.drawRect(0, 0, owner.width, owner.height, paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
