/*
 * Edits the gradient's colour stops. The stops list is the state; addColorStop, removeSelected,
 * setSelectedColor and touch drags change it and then call changed(). changed() sorts a copy by
 * position, writes the colours and 0..1 fractions into the preview's gradient, refreshes the
 * preview, tells the controls which stop is selected and redraws. onDraw() paints the bar from the
 * preview's arrays, so the bar shows what changed() last wrote. controls and preview are set from
 * outside, and each is skipped while null.
 */
package jalteno.tattoomaker.fonttattoodesign.controls.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import app.editor.options.ColorSwatch;
import app.tattoo.ui.Theme;

/**
 * The gradient's colour stops on a bar: each stop is a marker under the bar at its position
 * (0..1000 per mille). Tapping a marker selects it, dragging moves it. Every change is written,
 * sorted, into the preview's gradient (colors and stops) and the preview is redrawn.
 */
public class TattooGradientToolSlider extends View {

    /**
     * position runs 0..1000 per mille, the range every writer in this class clamps to.
     */
    public static class ColorStop {
        public int color;
        public int position;

        public ColorStop(int color, int position) {
            this.color = color;
            this.position = position;
        }
    }

    public TattooGradientToolControls controls;
    public TattooGradientToolPreview preview;
    /**
     * Kept in the order stops were added, not by position; only the copy in changed() is sorted,
     * so this order sets the drawing order and the stop picked after a removal.
     */
    public final ArrayList<ColorStop> stops = new ArrayList<>();
    public ColorStop selected;
    /**
     * True only when the last DOWN landed near a marker; MOVE events are ignored otherwise.
     */
    private boolean dragging;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bar = new RectF();
    public final float density;

    public TattooGradientToolSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(2 * density);
    }

    public void addColorStop(int color, int positionPermille) {
        // Example: 1200 becomes 1000 and -5 becomes 0; two stops may share a position.
        ColorStop stop = new ColorStop(color, Math.max(0, Math.min(1000, positionPermille)));
        stops.add(stop);
        selected = stop;
        changed();
    }

    public void removeSelected() {
        if (selected != null && stops.size() > 2) {
            stops.remove(selected);
            // Selects the first stop in list order, which need not be the leftmost.
            selected = stops.get(0);
            changed();
        }
    }

    public void setSelectedColor(int color) {
        if (selected != null) {
            selected.color = color;
            changed();
        }
    }

    /** Writes the sorted stops into the preview's gradient. */
    public void changed() {
        ArrayList<ColorStop> sorted = new ArrayList<>(stops);
        // Collections.sort is stable, so stops at equal positions keep their list order.
        Collections.sort(sorted, (a, b) -> Integer.compare(a.position, b.position));
        // With no stops the preview's gradient is left as it was.
        if (preview != null && !sorted.isEmpty()) {
            int[] colors = new int[sorted.size()];
            float[] positions = new float[sorted.size()];
            for (int i = 0; i < sorted.size(); i++) {
                colors[i] = sorted.get(i).color;
                // Example: 250 per mille becomes 0.25.
                positions[i] = sorted.get(i).position / 1000f;
            }
            preview.gradient.colors = colors;
            preview.gradient.stops = positions;
            preview.refresh();
        }
        if (controls != null) {
            // Runs even without a preview, so the swatch still follows the selection.
            controls.onStopSelected(selected);
        }
        invalidate();
    }

    public float markerRadius() {
        return 10 * density;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is 56 dp unless the parent's measure spec requires another size.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (56 * density), heightMeasureSpec));
    }

    @Override
    public void onDraw(Canvas canvas) {
        float r = markerRadius();
        // The bar is inset by one marker radius on each side so markers at 0 and 1000 fit, and its
        // bottom leaves room for the marker row below it.
        bar.set(r, 4 * density, getWidth() - r, getHeight() - 2 * r - 6 * density);
        ColorSwatch.drawCheckered(canvas, bar, 8 * density, paint);
        // Without two or more colours and a matching stops array only the checkers are drawn.
        if (preview != null && preview.gradient.colors.length >= 2 && preview.gradient.stops.length == preview.gradient.colors.length) {
            paint.setShader(new LinearGradient(bar.left, 0, bar.right, 0, preview.gradient.colors,
                    preview.gradient.stops, Shader.TileMode.CLAMP));
            canvas.drawRect(bar, paint);
            paint.setShader(null);
        }
        for (ColorStop stop : stops) {
            float x = bar.left + stop.position / 1000f * bar.width();
            // Marker centres sit 4 dp below the bar plus one radius.
            float y = bar.bottom + 4 * density + r;
            paint.setColor(stop.color);
            canvas.drawCircle(x, y, r, paint);
            outline.setColor(stop == selected ? Theme.accentColor : Color.GRAY);
            canvas.drawCircle(x, y, r, outline);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        // Math.max(1, ...) keeps the conversions from dividing by zero before the first draw sets
        // the bar.
        float width = Math.max(1, bar.width());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                ColorStop nearest = null;
                // A touch selects the nearest marker within two radii horizontally, whatever its
                // height; at density 2 that is 40 px.
                float best = markerRadius() * 2;
                for (ColorStop stop : stops) {
                    float d = Math.abs(bar.left + stop.position / 1000f * width - x);
                    if (d < best) {
                        best = d;
                        nearest = stop;
                    }
                }
                dragging = nearest != null;
                if (nearest != null) {
                    selected = nearest;
                    changed();
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (dragging && selected != null) {
                    // Inverse of the drawing map. Example: bar.left 20, width 400 and x 120 give
                    // 250; a drag past either end clamps.
                    selected.position = Math.round(Math.max(0, Math.min(1000, (x - bar.left) * 1000f / width)));
                    changed();
                }
                return true;
            default:
                // UP and CANCEL change nothing; dragging is reset only by the next DOWN.
                return true;
        }
    }
}
