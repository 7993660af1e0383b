/*
 * Shows the item that is selected in TattooImportedImageList and lets the user drag a ring
 * indicator over its fill area to pick a color. Touches are clamped to the item's destRect; after
 * each down or move, updatePickedColor samples the item by its fillType and reports the result
 * through PickListener. It implements the list's SelectListener, so the list can post work to it
 * when the selection changes.
 */
package jalteno.tattoomaker.fonttattoodesign.controls.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.tattoo.ui.GraphicsUtils;

public class TattooImageShowPick extends View implements TattooImportedImageList.SelectListener
{
    public RectF bounds = null;
    /**
     * Indicator center in view coordinates; touch handling keeps it inside selectedItem.destRect.
     */
    public PointF touchPoint = new PointF(0, 0);
    public float indicatorRadius = GraphicsUtils.dpToPx(15);
    /**
     * Starts as opaque black and is replaced on the first pick.
     */
    public int pickedColor = 0xff000000;

    public TattooImportedImageList.ImageItem selectedItem = null;
    public Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Drag bookkeeping: lastX/lastY hold the previous clamped touch, and deltaX/deltaY the step
     * applied to touchPoint.
     */
    public float deltaX = 0, deltaY = 0, lastX = 0, lastY = 0;

    public TattooImageShowPick(Context context, AttributeSet attrs) {
        super(context, attrs);
        bitmapPaint.setFilterBitmap(true);
        dimPaint.setColor( Color.argb(50, 0, 0, 0) );
        ringPaint.setColor(Color.argb(200, 255, 255, 255));
        ringPaint.setStrokeWidth( GraphicsUtils.dpToPx(3) );
        ringPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setColor( Color.BLACK );
    }

    public final void updatePickedColor(){
        if( selectedItem != null ){
            float x = touchPoint.x, y = touchPoint.y;
            // -1 is opaque white (0xFFFFFFFF); it is what the listener gets when the point is off
            // the fill or no source can be sampled.
            int color = -1;
            // The negated comparisons make all four edges inclusive, so a point on destRect's
            // border still counts as inside.
            if( selectedItem.destRect != null &&
                    !(x < selectedItem.destRect.left) &&
                    !(x > selectedItem.destRect.right)  &&
                    !(y < selectedItem.destRect.top)  &&
                    !(y > selectedItem.destRect.bottom) ){
                int fillType = selectedItem.fillType;
                if( fillType == 2 ){
                    color = -1;
                    if( selectedItem.source != null ){
                        // render the gradient once so a pixel can be read from it
                        if(selectedItem.bitmap == null){
                            // The 256x256 render is cached on the item, so later picks on the same
                            // gradient reuse it; pickPixel scales destRect onto these 256 pixels.
                            selectedItem.bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(selectedItem.bitmap);
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            Rect rect = new Rect(0, 0, 256,256);
                            Shader shader = selectedItem.source.createShader(rect);
                            paint.setShader(shader);
                            canvas.drawRect(rect, paint);
                        }
                        color = selectedItem.pickPixel(selectedItem.bitmap,x,y);
                    }
                } else if( fillType == 1 ){
                    color = selectedItem.color;
                } else if( fillType == 4  ){
                    color = selectedItem.pickPixel( selectedItem.sourceBitmap, x, y );
                }
            }
            // pickedColor is overwritten and reported on every call that has a selected item, even
            // when the result is -1.
            pickedColor = color;
            if(listener != null){
                listener.onPicked(pickedColor);
            }
        }
    }

    public void setListener(PickListener listener) {
        this.listener = listener;
    }

    public PickListener listener = null;
    public interface PickListener{
        void onPicked(int colorArgb);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false with no item or no destRect declines the gesture, so later events of
        // that gesture do not reach this view.
        if(selectedItem == null || selectedItem.destRect == null) return false;

        // Both coordinates are clamped to destRect first, so the indicator can never leave the
        // fill area, even when the finger does.
        float x = Math.max( Math.min( event.getX(), selectedItem.destRect.right), selectedItem.destRect.left),
                y = Math.max(Math.min(event.getY(), selectedItem.destRect.bottom), selectedItem.destRect.top);
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                touchPoint.x = x;
                touchPoint.y = y;
                updatePickedColor();
                invalidate();
                deltaX = 0;
                deltaY = 0;
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                deltaX = x - lastX;
                deltaY = y - lastY;
                lastX = x;
                lastY = y;
                // lastX/lastY always equal the last clamped point, so adding the delta keeps
                // touchPoint equal to the clamped finger position.
                touchPoint.offset(deltaX, deltaY);
                updatePickedColor();
                invalidate();
                return true;
        }
        // Any other action is consumed as well, so this view keeps getting the events of a gesture
        // it has accepted.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(isInEditMode()){
            canvas.drawColor( Color.parseColor("#f44336"));
            return;
        }
        // bounds is set only in onSizeChanged, so nothing is drawn before the view has a size; the
        // code here uses bounds only for this check.
        if(this.bounds == null) return;
        if(selectedItem != null){
            selectedItem.draw(canvas);
        }
        canvas.drawCircle( touchPoint.x, touchPoint.y, indicatorRadius, dimPaint);
        canvas.drawCircle( touchPoint.x, touchPoint.y, indicatorRadius, ringPaint);
        // dotPaint keeps its default stroke width, so this marks the exact sampled point with a
        // hairline dot.
        canvas.drawPoint( touchPoint.x, touchPoint.y, dotPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The inset shrinks bounds by 5 dp on each side.
        bounds = new RectF(0, 0, w, h);
        bounds.inset(GraphicsUtils.dpToPxInt(5), GraphicsUtils.dpToPxInt(5));
    }
}
