/*
 * Holds one colour as an HSV triple plus a separate alpha and edits its hue by touch. Each setter
 * clamps its input, stores it and calls changed(), which redraws and tells the listener;
 * getColor() joins alpha and HSV into one ARGB int. The bar is painted with a full-saturation hue
 * gradient across its width, with a white marker at the current hue. A touch maps its x position
 * to a hue the same way, so the marker follows the finger.
 */
package jalteno.tattoomaker.fonttattoodesign;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hue bar of a colour dialog: touching it picks the hue, while saturation, value and alpha are set
 * from the dialog's sliders. Every change, by touch or setter, is reported to the listener.
 */
public class TattooColorPicker extends View {

    public interface OnColorChangedListener {
        void onColorChanged();
    }

    /**
     * Entries are hue 0..360, saturation 0..1 and value 0..1; the start is pure red at full
     * saturation and value.
     */
    public final float[] hsv = new float[] {0f, 1f, 1f};
    public int alpha = 255;
    public OnColorChangedListener colorListener;
    public final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TattooColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        colorListener = listener;
    }

    public void setColor(int color, int alpha) {
        // colorToHSV overwrites all three entries in place and reads only the RGB part, so the
        // alpha comes from the parameter, not from the colour's top byte.
        Color.colorToHSV(color, hsv);
        this.alpha = alpha;
        changed();
    }

    public void setHue(float hue) {
        hsv[0] = Math.max(0f, Math.min(360f, hue));
        changed();
    }

    public void setSaturation(float saturation) {
        hsv[1] = Math.max(0f, Math.min(1f, saturation));
        changed();
    }

    public void setValue(float value) {
        hsv[2] = Math.max(0f, Math.min(1f, value));
        changed();
    }

    public void setAlphaVal(int alpha) {
        this.alpha = Math.max(0, Math.min(255, alpha));
        changed();
    }

    public int getAlphaVal() {
        return alpha;
    }

    public float[] getColorHSV() {
        // Returns a copy, so changes to the returned array do not reach the picker.
        return hsv.clone();
    }

    public int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    /**
     * Runs on every setter call even if the value did not change; listeners may read getColor()
     * here, since the new value is already stored.
     */
    public void changed() {
        invalidate();
        if (colorListener != null) {
            colorListener.onColorChanged();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Seven stops at hues 0, 60, ..., 360 run red to red around the wheel; with null positions
        // the gradient spaces them evenly, so hue h sits at h/360 of the width, as onDraw and
        // onTouchEvent assume.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[] {i * 60f, 1f, 1f});
        }
        // Math.max(1, w) keeps the gradient from having zero length when the view is laid out with
        // no width.
        huePaint.setShader(new LinearGradient(0, 0, Math.max(1, w), 0, hues, null, Shader.TileMode.CLAMP));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), huePaint);
        // Example: hue 180 on a 300 px bar puts the marker at x = 150.
        float x = hsv[0] / 360f * getWidth();
        markerPaint.setColor(Color.WHITE);
        // A stroked rectangle reaching one stroke width to each side of x, so the marker stays
        // visible over any hue.
        canvas.drawRect(x - markerPaint.getStrokeWidth(), 0, x + markerPaint.getStrokeWidth(), getHeight(), markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Keeps a scrolling parent from taking the gesture over while the finger slides along
            // the bar.
            getParent().requestDisallowInterceptTouchEvent(true);
            // Example: x = 75 on a 300 px bar gives 90°; dragging past either end gives a value
            // outside 0..360 that setHue clamps.
            setHue(event.getX() / Math.max(1, getWidth()) * 360f);
        }
        // Every action is consumed, so the view goes on getting MOVE events after the DOWN.
        return true;
    }
}
