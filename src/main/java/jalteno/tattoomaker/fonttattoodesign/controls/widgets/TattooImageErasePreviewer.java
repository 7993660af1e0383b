/*
 * Draws a circular magnifier over the child views: a zoomed patch of sourceBitmap centered on
 * (sourceX, sourceY), with a contrasting marker at its center. The circle sits on one of two
 * corner anchors set in onSizeChanged, and a touch near the active anchor switches it to the other
 * anchor. draw clears sourceBitmap and sourceRect after each render, so both must be assigned
 * again before every frame that should show the magnifier.
 */
package jalteno.tattoomaker.fonttattoodesign.controls.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.tattoo.ui.GraphicsUtils;
import app.editor.options.MaskEditorView;

public class TattooImageErasePreviewer extends FrameLayout implements MaskEditorView.PreviewListener
{

    /**
     * radius is the magnifier circle radius in pixels; inset is the gap kept between the circle's
     * edge and the view's edges.
     */
    public float radius = GraphicsUtils.dpToPx(40);
    public float inset = GraphicsUtils.dpToPx(6);

    public Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Bitmap sourceBitmap;
    public RectF sourceRect;

    public float scale = MaskEditorView.defaultRadius;
    public float sourceX;
    public float sourceY;

    /**
     * Index 0 is the top-left anchor and index 1 the bottom-right anchor; both stay at (0, 0)
     * until the first onSizeChanged.
     */
    public PointF[] anchors = new PointF[]{new PointF(), new PointF()};
    public PointF getActivePoint(){
        return anchors[ firstAnchorActive ? 0 : 1];
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // a touch on the preview moves it to the other corner
        if(Math.abs( getActivePoint().x - ev.getX() )<radius && Math.abs(getActivePoint().y-ev.getY())<radius){
            firstAnchorActive = !firstAnchorActive;
        }
        // Returning false never takes the gesture away from the children; this method only watches
        // events as they pass.
        return false;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        anchors[0].set( inset+radius, inset+radius );
        // Example: w = 1080, h = 1920 and inset+radius = 100 put anchor 1 at (980, 1820), so the
        // circle's edge ends inset pixels from the bottom-right corner.
        anchors[1].set( w-(inset+radius), h-(inset+radius) );
    }

    public boolean firstAnchorActive = true;

    public TattooImageErasePreviewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setStrokeWidth(GraphicsUtils.dpToPx(5));
        outerPaint.setColor(Color.WHITE);

        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setColor(Color.argb(100, 0, 0, 0));
        shadowPaint.setStrokeWidth(GraphicsUtils.dpToPx(7));

        colorPaint.setColor(Color.argb(150, 255, 255, 255));

        // A ViewGroup that will not draw skips draw() and renders only its children, so without
        // this the magnifier would never appear.
        setWillNotDraw(false);
    }

    public float strokeWidth = GraphicsUtils.dpToPx(1);
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if(isInEditMode()) return;

        if( !GraphicsUtils.isValidBitmap( sourceBitmap ) || sourceRect == null )
            return;

        // This local scale shadows the field; it is the displayed width over the bitmap width. A
        // 1000 px bitmap shown in a 500 px sourceRect gives 0.5.
        float scale = sourceRect.width() / (float)sourceBitmap.getWidth();
        // Zoom factor for the patch, from the field scale. Example: radius 120 and this.scale 40
        // give size 3.
        float size = radius/(this.scale);
        Bitmap b = sourceBitmap;
        Shader shader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix m = new Matrix();
        m.preScale(scale, scale);
        m.preTranslate(-sourceX/ scale, -sourceY/ scale);
        // A bitmap pixel p ends up at size*(scale*p - source): sourceX/sourceY are in displayed
        // units, so the point under them lands on the translated origin, the anchor center,
        // magnified by size.
        m.postScale( size, size );
        shader.setLocalMatrix(m);
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setFilterBitmap(true);
        fillPaint.setShader( shader );

        canvas.save();
        canvas.translate( getActivePoint().x , getActivePoint().y);

        canvas.drawCircle(0, 0, radius, fillPaint);
        canvas.drawCircle(0, 0, radius, shadowPaint);
        canvas.drawCircle(0, 0, radius, outerPaint);

        // Displayed units back to bitmap pixels, clamped so getPixel stays inside the bitmap.
        // Example: sourceX 100 at scale 0.5 reads column 200.
        int x = (int)(sourceX/ scale), y = (int)(sourceY/ scale);
        x = Math.min(x, b.getWidth()-1);
        y = Math.min(y, b.getHeight()-1);
        x = Math.max(0, x);
        y = Math.max(0, y);
        int color = b.getPixel(x, y);
        // The inner half-radius disc uses the contrast of the sampled pixel at alpha 150, so it
        // stays visible over any color.
        color = GraphicsUtils.contrastColor(color);
        colorPaint.setColor( color );
        colorPaint.setAlpha( 150 );
        canvas.drawCircle(0, 0, 0.5f*radius, colorPaint);

        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // The center dot is the RGB inverse of that contrast color, drawn opaque with radius
        // strokeWidth.
        colorPaint.setColor( Color.argb(alpha, 255-red, 255-green, 255-blue)  );
        colorPaint.setAlpha(255);
        canvas.drawCircle(0, 0, strokeWidth, colorPaint);

        canvas.restore();

        // one-off render
        sourceBitmap = null;
        sourceRect = null;
    }
}
