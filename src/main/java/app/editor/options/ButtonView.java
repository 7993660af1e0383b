/*
 * Draws a button made of a gradient-filled square, sized from the view's height and placed at its
 * left edge, with the current shape of a ShapePath painted inside it in the accent colour.
 * onSizeChanged builds the rectangles and the shader that onDraw reads. A click opens a
 * ShapePickerDialog; the picked type goes to setCurrShape, which redraws, and then to the
 * ChangeListener if one is set.
 */
package app.editor.options;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.TypedValue;
import android.view.View;

import app.tattoo.ui.ShapePickerDialog;
import app.shape.ShapePath;
import jalteno.tattoomaker.fonttattoodesign.R;

public class ButtonView extends View {

    /**
     * Two density-independent pixels converted to pixels for this display; all three rectangles
     * are derived from it.
     */
    public float inset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    public RectF innerBounds = new RectF();
    public RectF drawBounds = new RectF();
    public RectF sideBounds = new RectF();
    public Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ShapePath shapeModel;
    public ChangeListener listener;

    public ButtonView(final Context context, ShapePath.ShapeType type) {
        super(context);
        new Path();
        borderPaint.setColor(Color.parseColor("#00575757"));
        accentPaint.setColor(context.getResources().getColor(R.color.colorAccent));
        accentPaint.setAlpha(190);
        shapeModel = new ShapePath(type, true);

        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final ShapePickerDialog.ShapeSelectListener shapeListener = new ShapePickerDialog.ShapeSelectListener() {
                    @Override
                    public void onShapeSelected(ShapePath.ShapeType shapeType) {
                        setCurrShape(shapeType);
                        if (listener != null) {
                            listener.onShapeChanged(shapeType);
                        }
                    }
                };
                new ShapePickerDialog(context, shapeListener).show();
            }
        });
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The square takes the view's height as its side, so on a wide view it sits at the left
        // end. Example: a height of 100 px with a 4 px inset gives (4,4,96,96).
        innerBounds.set(0, 0, (float) getHeight(), (float) getHeight());
        innerBounds.inset(inset, inset);
        // The radius is the distance from the square's centre to the view's top-left corner; for
        // the example centre (50,50) that is about 70.7 px, so the gradient reaches past the
        // square's corners.
        fillPaint.setShader(new RadialGradient(innerBounds.centerX(), innerBounds.centerY(), (float) Math.sqrt(((innerBounds.centerX() - 0.0f) * (innerBounds.centerX() - 0.0f)) + ((innerBounds.centerY() - 0.0f) * (innerBounds.centerY() - 0.0f))), Color.parseColor("#f0f0f0"), Color.parseColor("#d2d2d2"), Shader.TileMode.CLAMP));
        drawBounds.set(innerBounds);
        // The shape area is narrower than it is tall, with three insets off each side horizontally
        // and two vertically, so the example becomes (16,12,84,88).
        drawBounds.inset(3.0f * inset, 2.0f * inset);
        sideBounds.set(innerBounds.right, 0, (float) getWidth(), (float) getHeight());
        sideBounds.width();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (innerBounds != null) {
            canvas.drawRect(innerBounds, fillPaint);
        }
        if (sideBounds != null) {
            sideBounds.width();
        }
        canvas.drawPath(shapeModel.buildPath(drawBounds), accentPaint);
    }

    public interface ChangeListener {
        void onShapeChanged(ShapePath.ShapeType type);
    }

    public void setChangeListener(ChangeListener _l) {
        listener = _l;
    }

    public void setCurrShape(ShapePath.ShapeType t_) {
        shapeModel.setType(t_);
        invalidate();
    }
}
