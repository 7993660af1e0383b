/*
 * A Canvas whose seven clipRect overloads all return false without calling through, so a clipRect
 * request on it leaves the clip unchanged and later drawing is not limited by it.
 */
package app.tattoo.canvas;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public class NoClipCanvas extends Canvas {

	/**
	 * Under the Canvas contract a false return reports an empty clip, although the real clip here
	 * is untouched.
	 */
	public boolean clipRect(float left, float top, float right, float bottom){
		return false;
	}

	public boolean clipRect(float left, float top, float right, float bottom, Region.Op op){
		return false;		
	}

	public boolean clipRect(int left, int top, int right, int bottom){
		return false;		
	}

	public boolean clipRect(Rect rect){
		return false;		
	}

	public boolean clipRect(Rect rect, Region.Op op){
		return false;		
	}

	public boolean clipRect(RectF rect){
		return false;		
	}

	public boolean clipRect(RectF rect, Region.Op op){
		return false;		
	}
}
