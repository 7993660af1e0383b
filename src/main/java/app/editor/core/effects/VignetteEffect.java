/*
 * A full-size View that paints the vignette as one radial gradient on every draw. The shader is
 * rebuilt each time from the current size, colour and alpha. The setters store the value and
 * invalidate, so the next draw picks it up.
 */
package app.editor.core.effects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

/**
 * Vignette over the whole canvas: clear in the middle, darkening towards the corners to the
 * vignette colour at the vignette alpha.
 */
public class VignetteEffect extends View {
    public int vignetteColor = Color.BLACK;
    public int vignetteAlpha = 170;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VignetteEffect(Context context) {
        super(context);
    }

    public int getVignetteColor() {
        return vignetteColor;
    }

    public int getVignetteColorAlpha() {
        return vignetteAlpha;
    }

    public void setVignetteColor(int color) {
        vignetteColor = color;
        invalidate();
    }

    public void setVignetteAlpha(int alpha) {
        vignetteAlpha = alpha;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // Before layout the size is 0. Skipping avoids a zero-radius RadialGradient, which Android
        // rejects.
        if (w <= 0 || h <= 0) {
            return;
        }
        // Keeps the colour's RGB and replaces its alpha with vignetteAlpha clamped to 0–255; for
        // example, 300 becomes 255 and -5 becomes 0.
        int edge = (vignetteColor & 0x00FFFFFF) | (Math.max(0, Math.min(255, vignetteAlpha)) << 24);
        // Half the diagonal reaches exactly to the corners; for example, 300 x 400 gives a radius
        // of 250.
        float radius = (float) Math.hypot(w, h) / 2f;
        // The first two stops are fully transparent, so the middle 45% of the radius stays clear
        // before fading to the edge colour. Using the same RGB keeps the fade from passing through
        // another tint.
        paint.setShader(new RadialGradient(w / 2f, h / 2f, radius,
                new int[]{vignetteColor & 0x00FFFFFF, vignetteColor & 0x00FFFFFF, edge},
                new float[]{0f, 0.45f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
    }
}
