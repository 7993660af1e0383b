/*
 * Draws a seek bar thumb as a filled circle that fits the smaller side of its bounds, and draws
 * nothing while open is set. Running delayedTask sets open, clears taskScheduled and redraws, so
 * whoever posts it can check taskScheduled to avoid posting it twice. Both intrinsic sides equal
 * size.
 */
package app.tattoo.ui.editor.seekbar.indicator.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.ripple.drawable.ColorStateDrawable;

/**
 * Round seek bar thumb. It is hidden while open, when the value indicator stands in for it;
 * delayedTask opens it once scheduled.
 */
public class ThumbDrawable extends ColorStateDrawable {
    public final int size;
    public boolean open;
    public boolean taskScheduled;

    public final Runnable delayedTask = new Runnable() {
        @Override
        public void run() {
            open = true;
            taskScheduled = false;
            invalidateSelf();
        }
    };

    public ThumbDrawable(ColorStateList colors, int size) {
        super(colors);
        this.size = size;
    }

    @Override
    public void drawContent(Canvas canvas, Paint paint) {
        if (open) {
            return;
        }
        Rect bounds = getBounds();
        // For bounds 40 by 30 this draws a circle of radius 15 at the centre of the bounds.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }
}
