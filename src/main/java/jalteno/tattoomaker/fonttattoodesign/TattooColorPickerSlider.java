/*
 * A horizontal slider view that edits one component of a color, chosen by mode: saturation,
 * brightness or alpha. setColor splits an ARGB int into hue, saturation, brightness and alpha, and
 * applyHsv moves the handle to the chosen component as a 0–100 percent. onDraw paints a gradient
 * sweeping that component across the track, and touches turn finger position back into a percent,
 * redraw, and pass percent/100 to the listener. padding, set in onSizeChanged, is both the track
 * inset and the handle radius.
 */
package jalteno.tattoomaker.fonttattoodesign;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class TattooColorPickerSlider extends View {


    public interface OnColorChangeListener {
        public void onValueChanged(float value);
    }


    public OnColorChangeListener colorListener = null;

    /**
     * Components as produced by Color.colorToHSV: hue in degrees 0–360, saturation and brightness
     * in 0–1, plus alpha in 0–255; they set the gradient endpoints.
     */
    public float hue;
    public float saturation;
    public float brightness;
    public int alpha;


    // Backing fields for percent property.
    public float percent = 50;
    /**
     * Shift between raw screen x and track-relative x recorded at ACTION_DOWN, so ACTION_MOVE can
     * turn later raw x values back into track coordinates.
     */
    public float touchOffset;


    // Backing field for mode property.
    public int mode = PickerMode.MODE_SATURATION;
    public static class PickerMode
    {
        public static final int MODE_SATURATION = 1;
        public static final int MODE_BRIGHTNESS = 2;
        public static final int MODE_ALPHA = 3;
    }



    // Convenience member variables.
    public int padding = 0;
    public Drawable checkeredBackground = getResources().getDrawable(R.drawable.checkered_bg);

    // Convert from dp to px.
    public int dpToPx(int dp)
    {
        return (int)TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }



    // Convert from x-axis to percent.
    public float xToPercent(float x)
    {
        // Track width is getWidth() minus padding on both sides; e.g. width 300 with padding 20
        // gives a 260 track, so x 130 maps to 50 and out-of-range x clamps to 0 or 100.
        return Math.max(0, Math.min((x / (getWidth() - padding * 2)) * 100, 100));
    }

    // Applies HSV components.
    public void applyHsv(int alpha, float[] hsv)
    {
        this.hue = hsv[0];
        this.saturation = hsv[1];
        this.brightness = hsv[2];
        this.alpha = alpha;

        // Update seekbar position.
        if (mode == PickerMode.MODE_SATURATION) {
            setValue(saturation * 100);
        }
        else if (mode == PickerMode.MODE_BRIGHTNESS) {
            setValue(brightness * 100);
        }
        else if (mode == PickerMode.MODE_ALPHA) {
            // Alpha 255 gives 100; alpha 128 gives about 50.2.
            setValue((alpha / 255.f) * 100);
        }
    }



    public TattooColorPickerSlider(Context context, AttributeSet attrs)  {
        super(context, attrs);


    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A third of the shorter side; e.g. a 300x60 view gets padding 20.
        padding = (int)Math.min(w, h) / 3;

    }



    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        RectF panelRect = new RectF(0, 0, getWidth() - padding * 2, getHeight());
        Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        float right = panelRect.width();



        LinearGradient gradient = null;
        if (mode == PickerMode.MODE_SATURATION)
        {
            gradient = new LinearGradient(0, 0, right, 0,
                    Color.HSVToColor(new float[] { hue, 0, brightness } ),
                    Color.HSVToColor(new float[] { hue, 1, brightness } ),
                    Shader.TileMode.CLAMP);
        }
        else if (mode == PickerMode.MODE_BRIGHTNESS)
        {
            gradient = new LinearGradient(0, 0, right, 0,
                    Color.HSVToColor(new float[] { hue, saturation, 0 }),
                    Color.HSVToColor(new float[] { hue, saturation, 1 }),
                    Shader.TileMode.CLAMP);
        }
        else if (mode == PickerMode.MODE_ALPHA)
        {
            gradient = new LinearGradient(0, 0, right, 0,
                    Color.HSVToColor(0, new float[] {hue, saturation, brightness} ),
                    Color.HSVToColor(255, new float[] {hue, saturation, brightness} ),
                    Shader.TileMode.CLAMP);
        }
        else
        {
            gradient = new LinearGradient(0, 0, right, 0,
                    0, 0,
                    Shader.TileMode.CLAMP);
        }

        gradientPaint.setShader(gradient);
        // Shifts the origin right by padding so the track sits centred with room for the handle at
        // both ends.
        canvas.translate(padding, 0);



        Paint debugPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        debugPaint.setColor(Color.GRAY);
        canvas.drawRect(panelRect, debugPaint);

        // Two 1dp insets leave a gray then light-gray border around the gradient area.
        panelRect.inset(dpToPx(1), dpToPx(1));
        debugPaint.setColor(Color.LTGRAY);
        canvas.drawRect(panelRect, debugPaint);

        panelRect.inset(dpToPx(1), dpToPx(1));

        if (mode == PickerMode.MODE_ALPHA)
        {
            // In alpha mode, a checkered background is required to see transparency.
            checkeredBackground.setBounds((int) panelRect.left, (int) panelRect.top, (int) panelRect.right, (int) panelRect.bottom);
            checkeredBackground.draw(canvas);
        }

        canvas.drawRect(panelRect, gradientPaint);



        // Handle x uses the full track width, not the inset panelRect, so at 0 and 100 the handle
        // centre sits on the outer border edges.
        float x = (percent / 100) * (getWidth() - padding * 2);


        Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(Color.DKGRAY);
        canvas.drawCircle(x, panelRect.centerY(), padding, handlePaint);

        handlePaint.setColor(Color.WHITE);
        canvas.drawCircle(x, panelRect.centerY(), padding - dpToPx(1), handlePaint);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw x is screen-relative and keeps tracking when the finger leaves the view, unlike the
        // view-relative getX.
        final float eventX = event.getRawX();
        int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                percent = xToPercent(event.getX() - padding);

                if (colorListener != null) {
                    colorListener.onValueChanged(percent / 100);
                }
                invalidate();

                // E.g. raw x 400, getX 150 and padding 20 give an offset of 270.
                touchOffset  = eventX - (event.getX() - padding);

                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                float adjustedX = Math.max(Math.min(eventX - touchOffset, getWidth() - padding * 2), 0);

                percent = xToPercent(adjustedX);
                if (colorListener != null) {
                    colorListener.onValueChanged(percent / 100.f);
                }

                invalidate();

                return true;
            }
        }

        // Other actions such as ACTION_UP are still consumed, ending the gesture without a
        // listener call.
        return true;
    }

    /**
     * Takes a 0–100 value and only redraws; the listener is not called.
     */
    public void setValue(float percent)
    {
        this.percent = percent;
        invalidate();
    }

    /**
     * colorToHSV drops alpha, so it is read from the int separately.
     */
    public void setColor(int rgb)
    {
        float [] hsv = new float[3];
        android.graphics.Color.colorToHSV(rgb, hsv);
        applyHsv(Color.alpha(rgb), hsv);
    }


    public void setColorListener(OnColorChangeListener value) {
        colorListener = value;
    }


}
