/*
 * Draws a ratio preview: a caption reading cols:rows along the bottom fifth and, above it, an
 * outlined box shaped to that ratio. All rectangles are computed in onSizeChanged, and onDraw
 * draws nothing until that has run.
 */
package app.editor.options;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

public class LabelView extends View {

    public float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    public RectF bounds = null;
    public RectF textRect = null;
    public RectF squareRect = null;
    public RectF cellRect = null;
    public int strokeColor = Color.parseColor("#d5d5d5");
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A value of -1, like 0, means no ratio and leaves only the caption drawn.
     */
    public int cols = -1;
    public int rows = -1;
    public String label;

    public LabelView(Context context, int cols_, int rows_, OnClickListener listener_) {
        super(context);
        setOnClickListener(listener_);
        cols = cols_;
        rows = rows_;
        textPaint.setColor(strokeColor);
        borderPaint.setColor(strokeColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        label = cols_ + ":" + rows_;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bounds == null) {
            return;
        }

        textPaint.setTextAlign(Paint.Align.CENTER);
        // Text centered vertically on the label area.
        canvas.drawText(label, textRect.centerX(), textRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2.0f, textPaint);

        if (cellRect != null) {
            canvas.drawRect(cellRect, borderPaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds = new RectF(0, 0, w, h);
        // Worked example for a 100x100 px view: the text size is about 23.8 and the caption strip
        // is (0,80,100,100).
        textPaint.setTextSize(h / 4.2f);
        textRect = new RectF(0, h - (h / 5.0f), w, h);

        // The square takes the smaller of the width and the space above the caption: 80 in the
        // example, centred to (10,0,90,80).
        float len = Math.min(w, textRect.top);
        squareRect = new RectF(0, 0, len, len);
        squareRect.offset((w / 2.0f) - squareRect.centerX(), (textRect.top / 2.0f) - squareRect.centerY());

        if (cols == -1 || rows == -1 || cols == 0 || rows == 0) {
            return;
        }
        // Each cell is as large as lets the whole grid fit the square. For 3 columns and 2 rows
        // that is min(80/3, 80/2), about 26.7, giving an 80x53.3 box before the padding inset and
        // the centring.
        float cellW = Math.min(squareRect.width() / cols, squareRect.height() / rows);
        cellRect = new RectF(0, 0, cellW * cols, cellW * rows);
        cellRect.inset(padding, padding);
        cellRect.offset(squareRect.centerX() - cellRect.centerX(), squareRect.centerY() - cellRect.centerY());
    }
}
