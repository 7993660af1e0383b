/*
 * Draws the gradient held in the gradient field and lets the user move its two end points. The
 * slider writes colors and stops into that gradient and calls refresh(); a drag here rewrites
 * positions through setTypeAndPositions(). The shader is built only in rebuildShader(), on a size
 * change or a refresh(), and onDraw() reuses it. The positions array holds start x, start y, end x
 * and end y, each 0..100.
 */
package jalteno.tattoomaker.fonttattoodesign.controls.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.editor.options.ColorSwatch;
import app.tattoo.ui.GradientDialog;

/**
 * Live preview of the gradient being made, over a checkered background. The start and end
 * points (gradient.positions, percent of the preview) are shown as rings and can be dragged.
 */
public class TattooGradientToolPreview extends View {
    public GradientDialog.Gradient gradient = new GradientDialog.Gradient();
    public Shader shader;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();
    public final float density;
    /** 0 start point, 2 end point (index into positions), -1 none. */
    public int dragged = -1;

    public TattooGradientToolPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
    }

    public GradientDialog.Gradient getCurrentGradient() {
        return gradient;
    }

    public void rebuildShader() {
        rect.set(0, 0, getWidth(), getHeight());
        // A shader is built only for two or more colours, a stops array of the same length and a
        // non-zero width; otherwise it is null and onDraw falls back.
        shader = gradient.colors != null && gradient.colors.length >= 2 && gradient.stops != null
                && gradient.stops.length == gradient.colors.length && rect.width() > 0
                ? gradient.createShaderForRect(rect) : null;
    }

    public void refresh() {
        rebuildShader();
        invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rebuildShader();
    }

    @Override
    public void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        // Checkers show through any transparent parts of the gradient.
        ColorSwatch.drawCheckered(canvas, rect, 10 * density, paint);
        if (shader != null) {
            paint.setShader(shader);
            canvas.drawRect(rect, paint);
            paint.setShader(null);
        } else if (gradient.colors != null && gradient.colors.length == 1) {
            paint.setColor(gradient.colors[0]);
            canvas.drawRect(rect, paint);
        }
        // i takes 0 for the start point and 2 for the end point, each read as an x, y pair.
        for (int i = 0; i <= 2; i += 2) {
            // Example: 25 on a 400 px view gives x = 100.
            float x = gradient.positions[i] / 100f * getWidth();
            float y = gradient.positions[i + 1] / 100f * getHeight();
            ringPaint.setColor(Color.BLACK);
            // A black ring around a white one keeps the handle visible on light and on dark
            // colours.
            canvas.drawCircle(x, y, 9 * density, ringPaint);
            ringPaint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, 7 * density, ringPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        // Math.max(1, ...) keeps the percent conversion from dividing by zero before layout.
        int w = Math.max(1, getWidth()), h = Math.max(1, getHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                double start = Math.hypot(x - gradient.positions[0] / 100f * w, y - gradient.positions[1] / 100f * h);
                double end = Math.hypot(x - gradient.positions[2] / 100f * w, y - gradient.positions[3] / 100f * h);
                // Any touch picks a handle, the nearer one, with no hit radius; a tie goes to the
                // start point.
                dragged = start <= end ? 0 : 2;
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0) {
                    // Works on a copy and hands it to setTypeAndPositions rather than changing the
                    // gradient's array in place.
                    int[] positions = gradient.positions.clone();
                    // Example: x = 350 on a 400 px view gives 87.5, which rounds to 88; touches
                    // outside the view clamp to 0 or 100.
                    positions[dragged] = Math.round(Math.max(0, Math.min(100, x * 100f / w)));
                    positions[dragged + 1] = Math.round(Math.max(0, Math.min(100, y * 100f / h)));
                    gradient.setTypeAndPositions(gradient.type, positions);
                    refresh();
                }
                return true;
            default:
                // UP, CANCEL and any other action end the drag.
                dragged = -1;
                return true;
        }
    }
}
