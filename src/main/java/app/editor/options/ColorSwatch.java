/*
 * A custom View drawn entirely in onDraw. It clips to a circle or rounded square inside a 2 dp
 * inset and paints, in order, the checkerboard, the colour or gradient, the border, the outline
 * and the number. setDisplayColor and setGradient also switch fillType, so whichever was called
 * last decides what is painted. The constructor copies its gradient, but setGradient keeps the
 * object it is given.
 */
package app.editor.options;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import app.tattoo.ui.GradientDialog;
import app.tattoo.ui.Theme;

/**
 * A swatch showing a solid colour (fill type 1) or a gradient (type 2) over a checkered
 * background, so transparency shows. It can carry a 1-based number, a border (showBorder), and an
 * accent outline when highlighted, or when selected with showSelection. round draws it as a
 * circle instead of a rounded square.
 */
public class ColorSwatch extends View {

    /** Told when the displayed colour changes. */
    public interface ColorNotifyListener {
        default void onColorChanged(int color) {
        }
    }

    public int fillType;
    public int displayColor;
    public GradientDialog.Gradient gradient;
    public final boolean round;
    public boolean showBorder = true;
    public boolean showSelection;
    public boolean highlighted;
    public int number;
    public ColorNotifyListener notifyListener;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();
    /**
     * Cached so that dp sizes can be turned into pixels while measuring and drawing.
     */
    public final float density;

    public ColorSwatch(Context context, int fillType, int color, GradientDialog.Gradient gradient, boolean round) {
        super(context);
        this.fillType = fillType;
        this.displayColor = color;
        // A copy: callers may reshape the same gradient for the next swatch.
        this.gradient = gradient != null ? new GradientDialog.Gradient(gradient.serialize()) : null;
        this.round = round;
        density = context.getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        setClickable(true);
    }

    public void setOnColorNotifyChange(ColorNotifyListener listener) {
        notifyListener = listener;
    }

    public int getDisplayColor() {
        return displayColor;
    }

    public void setDisplayColor(int color) {
        displayColor = color;
        // Setting a colour switches the swatch to solid. The listener hears the new colour on
        // every call, even when it is unchanged.
        fillType = 1;
        invalidate();
        if (notifyListener != null) {
            notifyListener.onColorChanged(color);
        }
    }

    public void setGradient(GradientDialog.Gradient gradient) {
        this.gradient = gradient;
        // Unlike setDisplayColor, this notifies no listener. A null gradient makes onDraw fall
        // back to displayColor.
        fillType = 2;
        invalidate();
    }

    /** Shows number in the middle; 0 or less shows none. */
    public void setNumberToView(int number) {
        this.number = number;
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 40 dp is only the preferred size; resolveSize uses an exact size from the layout and
        // caps the result at an at-most limit.
        int size = (int) (40 * density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    /** Grey and white squares of cell px filling rect. */
    public static void drawCheckered(Canvas canvas, RectF rect, float cell, Paint paint) {
        // Only the colour is restored afterwards. The shader is left cleared, so callers set their
        // shader after this call, as onDraw does.
        int saved = paint.getColor();
        paint.setShader(null);
        paint.setColor(Color.WHITE);
        canvas.drawRect(rect, paint);
        paint.setColor(0xFFCCCCCC);
        int row = 0;
        // Row and column parity alternates the grey cells. For example, a 30 px wide rect with a
        // 12 px cell has columns at 0, 12 and 24, and the last is cut off at 30 by Math.min.
        for (float y = rect.top; y < rect.bottom; y += cell, row++) {
            int col = 0;
            for (float x = rect.left; x < rect.right; x += cell, col++) {
                if ((row + col) % 2 == 0) {
                    canvas.drawRect(x, y, Math.min(x + cell, rect.right), Math.min(y + cell, rect.bottom), paint);
                }
            }
        }
        paint.setColor(saved);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The 2 dp inset keeps the strokes inside the view: the 2 dp outline is centred on the
        // edge and reaches 1 dp outwards.
        float inset = 2 * density;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        // round uses half the shorter side as the corner radius. That gives a circle for a square
        // view and a pill shape otherwise.
        float corner = round ? Math.min(rect.width(), rect.height()) / 2f : 4 * density;
        // save and restore limit the clip to the fill, so the border and number below are drawn
        // unclipped.
        canvas.save();
        Path clip = new Path();
        clip.addRoundRect(rect, corner, corner, Path.Direction.CW);
        canvas.clipPath(clip);
        drawCheckered(canvas, rect, 6 * density, fillPaint);
        // A gradient needs at least two colours. Otherwise the solid displayColor is painted even
        // when fillType is 2.
        if (fillType == 2 && gradient != null && gradient.colors != null && gradient.colors.length >= 2) {
            fillPaint.setShader(gradient.createShaderForRect(rect));
            // Opaque black so that the paint's alpha, which scales the shader, leaves the gradient
            // at full strength.
            fillPaint.setColor(Color.BLACK);
        } else {
            fillPaint.setShader(null);
            fillPaint.setColor(displayColor);
        }
        canvas.drawRect(rect, fillPaint);
        // Clearing the shader keeps a later draw with this paint from reusing it.
        fillPaint.setShader(null);
        canvas.restore();
        if (showBorder) {
            borderPaint.setStrokeWidth(density);
            borderPaint.setColor(0xFF9E9E9E);
            canvas.drawRoundRect(rect, corner, corner, borderPaint);
        }
        // Drawn after the grey border and twice as wide, so the accent outline covers it.
        if (highlighted || (showSelection && isSelected())) {
            borderPaint.setStrokeWidth(2 * density);
            borderPaint.setColor(Theme.accentColor);
            canvas.drawRoundRect(rect, corner, corner, borderPaint);
        }
        if (number > 0) {
            // With a gradient, the text colour is judged against white, which gives black digits.
            int shown = fillType == 1 ? displayColor : Color.WHITE;
            // Luma with weights 299, 587 and 114 per thousand. Yellow (255,255,0) gives 225, above
            // 150, so the text is black; blue (0,0,255) gives 29, so the text is white. A colour
            // under half alpha counts as light because the white checkerboard shows through.
            boolean light = Color.alpha(shown) < 128
                    || (Color.red(shown) * 299 + Color.green(shown) * 587 + Color.blue(shown) * 114) / 1000 > 150;
            textPaint.setColor(light ? Color.BLACK : Color.WHITE);
            // Half the swatch height, but never more than 16 dp.
            textPaint.setTextSize(Math.min(rect.height() * 0.5f, 16 * density));
            // Ascent is negative, so subtracting half of (descent + ascent) lowers the baseline
            // until the digits sit centred on the middle.
            canvas.drawText(String.valueOf(number), rect.centerX(),
                    rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        }
    }
}
