/*
 * Draws a translucent white circle centered in the view, used to preview a radius and an optional
 * blur. Callers change it through setRadius and setBlur, and each call redraws the view.
 */
package jalteno.tattoomaker.fonttattoodesign.controls.widgets;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TattooRadiusIndicator extends View{
	public float  radius = 5;
	public Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public TattooRadiusIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		circlePaint.setColor(Color.argb(230, 255, 255, 255));
		
		// Consuming every touch keeps touches on this view from reaching views behind it.
		setOnTouchListener( new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
        // software layer so the blur mask filter is applied
        setLayerType(View.LAYER_TYPE_SOFTWARE, null );
	}

	public void setRadius(float radius){
		this.radius = radius;

		invalidate();
	}

	public void setBlur(int userBlur){
		// 0 removes the mask filter; any other value is used directly as the blur radius of a
		// normal blur.
		BlurMaskFilter filter = userBlur!=0? new BlurMaskFilter(userBlur, BlurMaskFilter.Blur.NORMAL): null;
		circlePaint.setMaskFilter(filter);
		invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// bounds is set in onSizeChanged, so the circle is drawn only once the view has a size.
		if( bounds!= null ){
			canvas.drawCircle(getWidth()*0.5f, getHeight()*0.5f, radius, circlePaint);
		}
	}
	
	public Rect bounds = null;
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.bounds = new Rect(0, 0, w, h);
	}
}
