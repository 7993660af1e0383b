/*
 * Horizontal tab container that draws, below its children, a selection underline and a full-width
 * bottom border. The public fields selectedPosition and positionOffset are written from outside,
 * and invalidate is not called when they change, so onDraw shows them only on the next redraw.
 * onDraw places the underline at the selected child, or part of the way toward the next child, and
 * blends its color the same way. Colors come from the custom colorizer when one is set, otherwise
 * from the default colorizer, whose array setSelectedIndicatorColors replaces.
 */
package app.tattoo.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import jalteno.tattoomaker.fonttattoodesign.GoogleTabStrip.TattooSlidingTabLayout;

public class SlidingTabStrip extends LinearLayout {	
	
	/**
	 * Holds the indicator colors; onDraw picks one by tab index modulo the array length, so a
	 * one-color array gives every tab the same underline.
	 */
	public static class SimpleTabColorizer implements TattooSlidingTabLayout.TabColorizer{
		public int[] colors;
	}
	
	public final int bottomBorderHeight;
	public final Paint bottomBorderPaint;
	public final int indicatorThickness;
	public final Paint indicatorPaint;
	public final int semiTransparentColor;
	
	/**
	 * Index of the child the underline starts from; onDraw uses it as a child index, so it must be
	 * below the child count.
	 */
	public int selectedPosition;
	/**
	 * Fraction of the way toward the next tab, where 0 puts the underline exactly under
	 * selectedPosition.
	 */
	public float positionOffset;
	public final SimpleTabColorizer defaultColorizer; 
	
	/**
	 * When null, onDraw falls back to defaultColorizer.
	 */
	public TattooSlidingTabLayout.TabColorizer colorizer; 

	public SlidingTabStrip(Context context) {
		super(context, null);
		// LinearLayout skips onDraw by default, so without this the underline and border would
		// never be painted.
		setWillNotDraw(false);
		
		final float density = getResources().getDisplayMetrics().density;		
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;
        
        // The theme foreground color at alpha 38 (255 × 0.15 = 38.25, truncated), used only for
        // the bottom border.
        semiTransparentColor = Color.argb((int)(255 * 0.15f), Color.red(themeForegroundColor), Color.green(themeForegroundColor), Color.blue(themeForegroundColor));
		
		defaultColorizer = new SimpleTabColorizer();
		defaultColorizer.colors = new int[]{0xFF33B5E5};
		
		// 0 × density is 0, so the border rectangle in onDraw has zero height.
		bottomBorderHeight = (int) (0f * density);
		bottomBorderPaint = new Paint();
		bottomBorderPaint.setColor(semiTransparentColor);
		

		// Underline height of 3dp, e.g. 6 px at density 2.
		indicatorThickness = (int) (3 * density);
		indicatorPaint = new Paint();
		
		
		
	}

	

	@Override
	public void onDraw(Canvas canvas) {
		// Thick colored underline below the current selection
		final int height = getHeight();
		final int childCount = getChildCount();

		final TattooSlidingTabLayout.TabColorizer tabColorizer = colorizer != null ? colorizer : defaultColorizer;

		if (childCount > 0) {
			View selectedTitle = getChildAt(selectedPosition);
			int left = selectedTitle.getLeft();
			int right = selectedTitle.getRight();
			// The colorizer in use is expected to be a SimpleTabColorizer
			SimpleTabColorizer simpleColorizer = (SimpleTabColorizer) tabColorizer;
			int[] colors = simpleColorizer.colors;
			// With colors {A, B} and selectedPosition 3, 3 % 2 = 1 picks B.
			int color = colors[selectedPosition % colors.length];

			// Interpolation happens only mid-scroll and only when a next child exists; on the last
			// tab the underline stays put.
			if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
				int[] nextColors = simpleColorizer.colors;
				int nextColor = nextColors[(selectedPosition + 1) % nextColors.length];
				if (color != nextColor) {
					// The next tab's color is weighted by positionOffset, so the color moves fully
					// to the next tab as the offset nears 1.
					color = blendColors(nextColor, color, positionOffset);
				}

				// Draw the selection partway between the tabs
				View nextTitle = getChildAt(selectedPosition + 1);
				// Edges are linear blends, e.g. offset 0.25, current left 0 and next left 200 give
				// 0.25 × 200 + 0.75 × 0 = 50.
				left = (int) (positionOffset * nextTitle.getLeft() + (1.0f - positionOffset) * left);
				right = (int) (positionOffset * nextTitle.getRight() + (1.0f - positionOffset) * right);
			}

			indicatorPaint.setColor(color);

			canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
		}

		// Border along the entire bottom edge
		canvas.drawRect(0, height - bottomBorderHeight, getWidth(), height, bottomBorderPaint);
	}

	/**
	 * Blend {@code color1} and {@code color2} using the given ratio.
	 * 
	 * @param ratio
	 *            of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend, 0.0 will
	 *            return {@code color2}.
	 */
	private static int blendColors(int color1, int color2, float ratio) {
		// Alpha is dropped and Color.rgb returns an opaque color; channels are truncated, e.g. 255
		// and 0 at ratio 0.5 give 127.
		final float inverseRatio = 1f - ratio;
		float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
		float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
		float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
		return Color.rgb((int) r, (int) g, (int) b);
	}

	public void setSelectedIndicatorColors(int... colors) {
		// Make sure that the custom colorizer is removed
		colorizer = null;
		// onDraw takes an index modulo this array's length, so at least one color must be passed.
		defaultColorizer.colors = colors;
		invalidate();
	}
	
	
	public void setCustomTabColorizer(TattooSlidingTabLayout.TabColorizer customTabColorizer) {
		// Passing null reverts onDraw to the default colorizer.
		colorizer = customTabColorizer;
		invalidate();
	}

	
}
