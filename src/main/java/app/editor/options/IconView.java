/*
 * Draws a ShapePath shape as a clickable icon on a flat button background, fitted into the view
 * less a 10 dp margin on every side. The bounds are filled in onSizeChanged, and the path is
 * rebuilt from them on every draw.
 */
package app.editor.options;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

import app.shape.ShapePath;
import jalteno.tattoomaker.fonttattoodesign.R;

public class IconView extends View {
    public Paint accentPaint;
    public Paint whitePaint;
    public RectF bounds;
    public ShapePath shape;
    public int state;

    public IconView(Context context, ShapePath.ShapeType shapeType) {
        super(context);
        this.accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bounds = new RectF();
        this.state = 0;

        setBackgroundDrawable(getResources().getDrawable(R.drawable.lgrey_flat_button_style));
        setClickable(true);
        this.state = this.state;
        this.accentPaint.setColor(context.getResources().getColor(R.color.colorAccent));
        this.whitePaint.setColor(context.getResources().getColor(R.color.white));
        this.shape = new ShapePath(shapeType, true);
    }

    /**
     * Converts density-independent pixels to pixels for this display.
     */
    public float toPixels(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path p = this.shape.buildPath(this.bounds);
        canvas.save();
        // The accent copy is drawn 3 dp lower first and the white copy at the original position
        // afterwards, so the white shape covers it and only a lower band of accent shows, as an
        // offset shadow.
        canvas.translate(0.0f, toPixels(3));
        canvas.drawPath(p, this.accentPaint);
        canvas.restore();
        canvas.drawPath(p, this.whitePaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.bounds.set(0.0f, 0.0f, (float) w, (float) h);
        this.bounds.inset((float) toPixels(10), (float) toPixels(10));
    }
}
