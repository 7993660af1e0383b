package app.tattoo.ui.filter;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Brightness, contrast, saturation and hue of an image as one colour filter. Every value is 0 for
 * "unchanged": brightness adds value to each channel, contrast scales about mid grey by
 * (100 + value) / 100, saturation scales it by (100 + value) / 100, and hue turns by value degrees.
 */
public class ColorFilterFactory {

    public static ColorFilter createColorFilter(int brightness, int contrast, int saturation, int hue) {
        ColorMatrix matrix = new ColorMatrix();
        ColorMatrix step = new ColorMatrix();
        step.setSaturation(Math.max(0f, (100f + saturation) / 100f));
        matrix.postConcat(step);
        if (hue != 0) {
            matrix.postConcat(hueMatrix(hue));
        }
        float scale = Math.max(0f, (100f + contrast) / 100f);
        float offset = 127.5f * (1f - scale) + brightness;
        step = new ColorMatrix(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0});
        matrix.postConcat(step);
        return new ColorMatrixColorFilter(matrix);
    }

    public static ColorFilter create(int brightness, int contrast, int saturation, int hue) {
        return createColorFilter(brightness, contrast, saturation, hue);
    }

    /** Rotation of the hue by the given degrees, keeping luminance. */
    public static ColorMatrix hueMatrix(float degrees) {
        double radians = Math.toRadians(degrees);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        return new ColorMatrix(new float[]{
                lr + cos * (1 - lr) + sin * (-lr), lg + cos * (-lg) + sin * (-lg), lb + cos * (-lb) + sin * (1 - lb), 0, 0,
                lr + cos * (-lr) + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f, lb + cos * (-lb) + sin * -0.283f, 0, 0,
                lr + cos * (-lr) + sin * (-(1 - lr)), lg + cos * (-lg) + sin * lg, lb + cos * (1 - lb) + sin * lb, 0, 0,
                0, 0, 0, 1, 0});
    }
}
