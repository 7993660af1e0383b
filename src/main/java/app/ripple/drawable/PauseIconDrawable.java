/*
 * Draws a fixed-size rounded badge centered in its bounds with two short white bars, using
 * hard-coded colors rather than the state colors, and hides it when hideTask runs. stop shows the
 * badge again and cancels a pending hide.
 */
package app.ripple.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;

public class PauseIconDrawable extends ColorStateDrawable implements Animatable {
    public final int iconSize;
    public boolean hidden;

    public PauseIconDrawable(ColorStateList colors, int iconSize) {
        super(colors);
        this.iconSize = iconSize;
    }

    @Override
    public void drawContent(Canvas canvas, Paint paint) {
        if (hidden) {
            return;
        }
        // All coordinates are offsets from the bounds center in canvas units: the badge is 40 wide
        // and 60 tall with 30-unit corner radii, the bars 20 wide with edges 6 and 10 units above
        // and below the center.
        Rect bounds = getBounds();
        Paint paint_ = new Paint();
        paint_.setColor(Color.parseColor("#FFC326"));
        canvas.drawRoundRect(bounds.centerX() - 20f, bounds.centerY() - 30f,
            bounds.centerX() + 20f, bounds.centerY() + 30f, 30f, 30f, paint_);
        Paint paint1 = new Paint();
        paint1.setColor(Color.parseColor("#FFFFFF"));
        canvas.drawRect(bounds.centerX() - 10f, bounds.centerY() - 10f, bounds.centerX() + 10f,
            bounds.centerY() - 6f, paint1);
        canvas.drawRect(bounds.centerX() - 10f, bounds.centerY() + 10f, bounds.centerX() + 10f,
            bounds.centerY() + 6f, paint1);
    }

    @Override
    public int getIntrinsicWidth() {
        return iconSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return iconSize;
    }

    @Override
    public void start() {
    }

    /**
     * Sets the flag drawContent checks, then redraws so the badge disappears.
     */
    public Runnable hideTask = new Runnable() {
        public void run() {
            hidden = true;
            invalidateSelf();
            running = false;
        }
    };

    @Override
    public void stop() {
        hidden = false;
        running = false;
        unscheduleSelf(hideTask);
        invalidateSelf();
    }

    public boolean running;

    @Override
    public boolean isRunning() {
        return running;
    }
}
