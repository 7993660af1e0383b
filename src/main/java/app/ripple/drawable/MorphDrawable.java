/*
 * Draws a shape that morphs from a circle of the given size near the bottom of its bounds into a
 * teardrop spanning the shorter side at the top, blending its fill from the default to the pressed
 * color. Progress from 0 to 1 drives both; updatePath rebuilds the path whenever bounds or
 * progress change. animateTo runs a self-scheduled ticker toward 1 or 0 over duration
 * milliseconds, then notifies the MorphListener.
 */
package app.ripple.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class MorphDrawable extends ColorStateDrawable implements Animatable {
    public float progress = 0;
    public float startProgress;
    public boolean reversed = false;
    public boolean running = false;
    public int duration = 250;
    public Path path = new Path();
    public RectF rect = new RectF();
    public Matrix matrix = new Matrix();
    public MorphListener listener;
    public long startTime;
    public int inset;
    public int defaultColor;
    public int pressedColor;
    public float size;

    public MorphDrawable(ColorStateList colors, int size) {
        super(colors);
        this.size = size;
        int[] state1 = {android.R.attr.state_pressed};
        // Falls back to the default color when there is no pressed entry, leaving the fill color
        // unchanged while morphing.
        pressedColor = colors.getColorForState(state1, colors.getDefaultColor());
        defaultColor = colors.getDefaultColor();
    }

    @Override
    public void drawContent(Canvas canvas, Paint paint) {
        if (path.isEmpty()) return;

        int color;
        paint.setStyle(Paint.Style.FILL);

        // Morph the color
        int strokeColor = pressedColor;
        int defaultColor = this.defaultColor;
        float fillPercent = progress;
        float emptyPercent = 1f - fillPercent;
        // Each channel is blended linearly, e.g. alpha 0 to 255 at progress 0.5 gives (int) 127.5
        // = 127.
        int strokeAlpha = (int) ((Color.alpha(strokeColor) * fillPercent)
            + (Color.alpha(defaultColor) * emptyPercent));

        int strokeRed = (int) ((Color.red(strokeColor) * fillPercent)
            + (Color.red(defaultColor) * emptyPercent));
        int strokeGreen = (int) ((Color.green(strokeColor) * fillPercent)
            + (Color.green(defaultColor) * emptyPercent));
        int strokeBlue = (int) ((Color.blue(strokeColor) * fillPercent)
            + (Color.blue(defaultColor) * emptyPercent));
        color = Color.argb(strokeAlpha, strokeRed, strokeGreen, strokeBlue);


        // setColor also sets the paint's alpha, replacing the alpha that draw derived from
        // setAlpha.
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updatePath(bounds);
    }

    public final void updatePath(Rect bounds) {
        float adjust = progress;

        Path path = this.path;
        RectF rect = this.rect;
        Matrix matrix = this.matrix;

        path.reset();

        // Frame size
        int frame = Math.min(bounds.width(), bounds.height());
        // Icon size
        float size = this.size + ((frame - this.size) * adjust);
        // Size grows linearly from the given size to the shorter bounds side: size 40, frame 100,
        // progress 0.5 gives 70, radius 35 and bottom-left corner radius 17.5.
        float radius = size / 2f;
        float cornerRadius = radius * (1f - adjust);

        // Shrinking the bottom-left corner radius morphs the circle into a teardrop
        rect.set(bounds.left, bounds.top, bounds.left + size, bounds.top + size);

        // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the bottom-left corner sharpens.
        float[] radii = {radius, radius, radius, radius, radius, radius, cornerRadius, cornerRadius};
        path.addRoundRect(rect, radii, Path.Direction.CCW);

        matrix.reset();

        // Rotate by -45deg
        matrix.postRotate(-45, bounds.left + radius, bounds.top + radius);

        // Center horizontally
        matrix.postTranslate((bounds.width() - size) / 2f, 0);

        // At progress 0 the box is pushed down to end inset above bounds.bottom, e.g. bottom 100,
        // size 40, inset 0 gives 60; at progress 1 it stays at the top.
        float translate = (bounds.bottom - size - inset) * (1f - adjust);
        matrix.postTranslate(0, translate);
        path.transform(matrix);
    }

    @Override
    public void start() {
        animateTo(false);
    }

    public void reverse() {
        animateTo(true);
    }

    /**
     * Runs from the current progress towards 1 (forward) or 0 (reversed); the ticker reports the
     * end through dispatchState.
     */
    public void animateTo(boolean reverse) {
        unscheduleSelf(ticker);
        reversed = reverse;
        // Starting from the current progress lets a reversal midway continue smoothly instead of
        // jumping to an end.
        startProgress = progress;
        running = true;
        startTime = SystemClock.uptimeMillis();
        // scheduleSelf goes through the drawable's Callback, so ticks happen only while one is
        // set, such as a hosting view.
        scheduleSelf(ticker, startTime + 16);
    }

    @Override
    public void stop() {
        unscheduleSelf(ticker);
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public final Runnable ticker = new Runnable() {
        public void run() {
            long now = SystemClock.uptimeMillis();
            long elapsed = now - startTime;

            if (elapsed < duration) {
                float fraction = interpolator.getInterpolation((float) elapsed / (float) duration);

                scheduleSelf(ticker, now + 16); // ~60fps
                setProgress(fraction);
            } else {
                unscheduleSelf(ticker);
                running = false;
                // The final step forces the exact target, since the last interpolated tick may
                // fall short.
                setProgress(1f);
                dispatchState();
            }
        }
    };

    public void dispatchState() {
        MorphListener listener = this.listener;
        if (listener == null) return;
        if (reversed) {
            listener.onReverse();
        } else {
            listener.onForward();
        }
    }

    public void setProgress(float progress) {
        // Maps the run fraction onto the span from startProgress to the target: from 0.4 forward
        // at fraction 0.5 gives 0.4 + 0.6*0.5 = 0.7.
        this.progress = startProgress + ((((reversed ? 0f
            : 1f)) - startProgress) * progress);
        updatePath(getBounds());
        invalidateSelf();
    }

    public Interpolator interpolator = new AccelerateDecelerateInterpolator();

    public static interface MorphListener {
        void onForward();

        void onReverse();
    }
}
