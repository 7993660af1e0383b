/*
 * Stand-in for com.willy.ratingbar (SimpleRatingBar), which no registry here serves: a plain
 * working rating bar with only the members the app calls. A row of drawn stars; touching or
 * dragging sets the rating to the star under the finger, and every change reaches the listener.
 */
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Five drawn stars, 36 dp each; XML attributes are ignored, so star count, step size and drawables
 * cannot be set as in the library. setRating clamps to minimumStars..5, skips unchanged values,
 * redraws and notifies. A touch picks the first star whose right edge lies past the finger, else
 * the last, giving whole stars only.
 */
public class BaseRatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser);
    }

    private final int numStars = 5;
    private float rating;
    private float minimumStars;
    private OnRatingChangeListener listener;

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < numStars; i++) {
            addView(new StarView(context, i + 1), new LayoutParams(size, size));
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public void setMinimumStars(float minimumStars) {
        this.minimumStars = minimumStars;
        if (rating < minimumStars) setRating(minimumStars);
    }

    public void setRating(float rating) {
        setRating(rating, false);
    }

    public float getRating() {
        return rating;
    }

    protected void setRating(float value, boolean fromUser) {
        value = Math.max(minimumStars, Math.min(numStars, value));
        if (value == rating) return;
        rating = value;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).invalidate();
        if (listener != null) listener.onRatingChange(this, rating, fromUser);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        for (int i = 0; i < getChildCount(); i++) {
            View star = getChildAt(i);
            if (event.getX() < star.getRight() || i == getChildCount() - 1) {
                setRating(i + 1, true);
                break;
            }
        }
        return true;
    }

    /** One star: filled yellow when within the rating, grey outline otherwise. */
    private class StarView extends View {

        private final int index;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        StarView(Context context, int index) {
            super(context);
            this.index = index;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.9f;
            path.reset();
            for (int p = 0; p < 10; p++) {
                double a = Math.PI * p / 5 - Math.PI / 2;
                float rr = p % 2 == 0 ? r : r * 0.4f;
                float x = cx + (float) (rr * Math.cos(a)), y = cy + (float) (rr * Math.sin(a));
                if (p == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            path.close();
            boolean on = index <= rating;
            paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setStrokeWidth(r * 0.1f);
            paint.setColor(on ? Color.rgb(255, 193, 7) : Color.GRAY);
            canvas.drawPath(path, paint);
        }
    }
}
