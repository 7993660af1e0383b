/*
 * Draws an editable four-corner quad over a component, with a 6 by 6 grid and a circular handle at
 * each corner. Dragging a corner moves it to the finger, but a move that would leave the quad
 * non-convex is rolled back. Corner changes go to the listener normalized to the bounds rectangle.
 * Set bounds through setBoundsAndCorners before setCornersNormalized or any move that reaches a
 * listener, since both read it. setComponentReference puts the component into its perspective
 * state, and clearComponent undoes that and drops both references.
 */
package app.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import app.tattoo.canvas.TextLayer;
import app.tattoo.ui.GraphicsUtils;
import app.tattoo.ui.SnapRotationView;

public class PerspectiveView extends View {
	public PerspectiveListener listener;
	public SnapRotationView component;
	/**
	 * The handle circle is drawn at handleRadius, while hit testing uses the larger touchRadius,
	 * so a corner can be grabbed slightly outside its drawn circle.
	 */
	public int  handleRadius = dpToPx(10);
	public int  touchRadius = dpToPx(20);
	public int  handleFillColor = Color.argb(150, 255, 255, 255);
	public int  lineColor = Color.argb(100, 0, 0, 0);
	/**
	 * Corners are in view pixels; these defaults hold until setBoundsAndCorners or
	 * setCornersNormalized place them.
	 */
	public PointF topLeft = new PointF(10, 10);
	public PointF topRight = new PointF(100, 0);
	public PointF bottomRight = new PointF(130, 100);
	public PointF bottomLeft = new PointF(10, 120);
	/**
	 * Snapshot of the corners taken before each move, so a move that breaks convexity can be
	 * restored.
	 */
	public PointF savedTopLeft = new PointF(10, 10);
	public PointF savedTopRight = new PointF(100, 0);
	public PointF savedBottomRight = new PointF(130, 100);
	public PointF savedBottomLeft = new PointF(10, 120);
	public Paint handlePaint;
	/**
	 * -1 means no corner is held; 1 to 4 select topLeft, topRight, bottomRight and bottomLeft in
	 * clockwise order.
	 */
	public int  dragIndex = -1;
	/**
	 * Pixel rectangle of the component; normalized corner values from 0 to 1 map onto it.
	 */
	public RectF bounds;

	public PerspectiveView(Context context) {
		super(context);
		listener = null;
		handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public interface PerspectiveListener {
		public void onCornersChanged(PointF newTopLeft, PointF newTopRight, PointF newBottomRight, PointF newBottomLeft);
	}

	public void clearComponent() {
		setVisibility(View.GONE);

		if (component != null) {
			// An ImageShapeView has its rotation freeze reset; a TextLayer has its snap flags
			// cleared and is re-laid out only if it was in path mode.
			if (component instanceof ImageShapeView) {
				((ImageShapeView) component).resetRotationFreeze();
			} else if (component instanceof TextLayer) {
				TextLayer textLayer = (TextLayer) component;
				textLayer.snapRotationFrozen = false;
				textLayer.snapRotationEnabled = false;
				if (textLayer.pathMode) {
					textLayer.pathMode = false;
					textLayer.refreshLayout(textLayer.text);
				}
				textLayer.invalidate();
			}
		}

		component = null;
		listener = null;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Corners are traced in perimeter order, so the closed path is the quad outline and not a
		// bow tie.
		Path path = new Path();
		path.moveTo(topLeft.x, topLeft.y);
		path.lineTo(topRight.x, topRight.y);
		path.lineTo(bottomRight.x, bottomRight.y);
		path.lineTo(bottomLeft.x, bottomLeft.y);
		path.close();

		// The same paint is used first as a translucent white fill and then switched to a stroke
		// for the outline and grid.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setARGB(60, 255, 255, 255);
		canvas.drawPath(path, paint);

		int divs = 6;
		paint.setStrokeWidth(dpToPx(1));
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(lineColor);
		canvas.drawPath(path, paint);

		// Each side is cut into divs equal steps; with topLeft (10,10) and bottomLeft (10,120),
		// leftStep is (0, 18.33), so the first left point is (10, 28.33).
		PointF leftStep = new PointF((bottomLeft.x - topLeft.x) / divs, (bottomLeft.y - topLeft.y) / divs);
		PointF rightStep = new PointF((bottomRight.x - topRight.x) / divs, (bottomRight.y - topRight.y) / divs);
		PointF topStep = new PointF((topRight.x - topLeft.x) / divs, (topRight.y - topLeft.y) / divs);
		PointF bottomStep = new PointF((bottomRight.x - bottomLeft.x) / divs, (bottomRight.y - bottomLeft.y) / divs);

		// i runs from 1 to 5, so only interior lines are drawn; the outer edges come from the
		// outline stroke above.
		for (int i = 1; i < divs; i++) {
			//draw horizontal
			PointF leftPt = new PointF(topLeft.x + i * leftStep.x, topLeft.y + i * leftStep.y);
			PointF rightPt = new PointF(topRight.x + i * rightStep.x, topRight.y + i * rightStep.y);
			canvas.drawLine(leftPt.x, leftPt.y, rightPt.x, rightPt.y, paint);

			//draw vertical
			PointF topPt = new PointF(topLeft.x + i * topStep.x, topLeft.y + i * topStep.y);
			PointF bottomPt = new PointF(bottomLeft.x + i * bottomStep.x, bottomLeft.y + i * bottomStep.y);
			canvas.drawLine(topPt.x, topPt.y, bottomPt.x, bottomPt.y, paint);
		}

		//handles
		drawHandle(canvas, topLeft);
		drawHandle(canvas, topRight);
		drawHandle(canvas, bottomRight);
		drawHandle(canvas, bottomLeft);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		setFocusable(true);
		setFocusableInTouchMode(true);

		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Handles are tested in topLeft, topRight, bottomRight, bottomLeft order, so where
				// touch squares overlap the first one listed wins.
				dragIndex = -1;
				if (getHandleRect(topLeft, touchRadius, 0).contains(event.getX(), event.getY())) {
					dragIndex = 1;
				} else if (getHandleRect(topRight, touchRadius, 0).contains(event.getX(), event.getY())) {
					dragIndex = 2;
				} else if (getHandleRect(bottomRight, touchRadius, 0).contains(event.getX(), event.getY())) {
					dragIndex = 3;
				} else if (getHandleRect(bottomLeft, touchRadius, 0).contains(event.getX(), event.getY())) {
					dragIndex = 4;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Despite its name this holds the absolute touch position, so the held corner
				// jumps to the finger.
				PointF eventDelta = new PointF();
				eventDelta.set(event.getX(), event.getY());

				savedTopLeft.set(topLeft);
				savedTopRight.set(topRight);
				savedBottomRight.set(bottomRight);
				savedBottomLeft.set(bottomLeft);

				if (dragIndex == 1) {
					topLeft.x = eventDelta.x;
					topLeft.y = eventDelta.y;
				} else if (dragIndex == 2) {
					topRight.x = eventDelta.x;
					topRight.y = eventDelta.y;
				} else if (dragIndex == 3) {
					bottomRight.x = eventDelta.x;
					bottomRight.y = eventDelta.y;
				} else if (dragIndex == 4) {
					bottomLeft.x = eventDelta.x;
					bottomLeft.y = eventDelta.y;
				}

				PointF TLD = topLeft;
				PointF TRD = topRight;
				PointF BLD = bottomLeft;
				PointF BRD = bottomRight;

				// The quad stays valid only while both diagonals cross each other
				boolean isConvex = (((GraphicsUtils.orientation(TLD, BRD, TRD)) != (GraphicsUtils.orientation(TLD, BRD, BLD))) && ((GraphicsUtils.orientation(TRD, BLD, TLD)) != (GraphicsUtils.orientation(TRD, BLD, BRD)))) ? true : false;

				// The orientation test checks that each diagonal separates the other two corners;
				// if not, all four corners go back to the snapshot.
				if (!isConvex) {
					topLeft.set(savedTopLeft);
					topRight.set(savedTopRight);
					bottomRight.set(savedBottomRight);
					bottomLeft.set(savedBottomLeft);
				}

				// Each corner is sent as (x - left) / width and (y - top) / height; with left 0,
				// width 200 and x 50, x becomes 0.25. The callback also fires for rolled-back
				// moves and when no corner is held.
				if (listener != null) {
					listener.onCornersChanged(new PointF((topLeft.x - bounds.left) / bounds.width(), (topLeft.y - bounds.top) / bounds.height()),
							new PointF((topRight.x - bounds.left) / bounds.width(), (topRight.y - bounds.top) / bounds.height()),
							new PointF((bottomRight.x - bounds.left) / bounds.width(), (bottomRight.y - bounds.top) / bounds.height()),
							new PointF((bottomLeft.x - bounds.left) / bounds.width(), (bottomLeft.y - bounds.top) / bounds.height()));
				}
				break;
			case MotionEvent.ACTION_UP:
				dragIndex = -1;
				break;
			// Other actions return here without a redraw.
			default:
				return true;
		}
		invalidate();
		return true;
	}

	/**
	 * Builds a square with half-side radius around center, then grows it by offset on every side;
	 * center (10,10), radius 20, offset 0 gives (-10,-10,30,30).
	 */
	public RectF getHandleRect(PointF center, float radius, int offset) {
		RectF r = new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
		r.inset(-offset, -offset);
		return r;
	}

	public void setComponentReference(SnapRotationView ref) {
		component = ref;
		// An ImageShapeView gets rotation freeze flags; a TextLayer loses snap rotation, enters
		// path mode, is frozen and is re-laid out so the perspective shows.
		if (component instanceof ImageShapeView) {
			((ImageShapeView) component).setRotationFreezeState(true, true, false);
		} else if (component instanceof TextLayer) {
			TextLayer textLayer = (TextLayer) component;
			textLayer.snapRotationEnabled = false;
			textLayer.pathMode = true;
			textLayer.snapRotationFrozen = true;
			textLayer.refreshLayout(textLayer.text);
			textLayer.invalidate();
		}
	}

	public int dpToPx(int dp) {
		// The pixel value is truncated to an int; 10 dp at density 2 gives 20 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public void drawHandle(Canvas canvas, PointF location) {
		// The outline ring is stroked first and the fill drawn over it at the same radius, so the
		// fill hides the inner half of the stroke.
		handlePaint.setColor(lineColor);
		handlePaint.setStyle(Paint.Style.STROKE);
		handlePaint.setStrokeWidth(dpToPx(2));
		canvas.drawCircle(location.x, location.y, handleRadius, handlePaint);
		handlePaint.setStyle(Paint.Style.FILL);
		handlePaint.setColor(handleFillColor);
		canvas.drawCircle(location.x, location.y, handleRadius, handlePaint);
	}

	/**
	 * Inverse of the listener mapping: 0.25 across bounds with left 0 and width 200 becomes x 50.
	 */
	public void setCornersNormalized(PointF tl, PointF tr, PointF br, PointF bl) {
		topLeft.set(bounds.left + tl.x * bounds.width(), bounds.top + tl.y * bounds.height());
		topRight.set(bounds.left + tr.x * bounds.width(), bounds.top + tr.y * bounds.height());
		bottomRight.set(bounds.left + br.x * bounds.width(), bounds.top + br.y * bounds.height());
		bottomLeft.set(bounds.left + bl.x * bounds.width(), bounds.top + bl.y * bounds.height());
		invalidate();
	}

	/** Stores a copy of the bounds and places the corners from normalized coordinates within them. */
	public void setBoundsAndCorners(PointF tl, PointF tr, PointF br, PointF bl, RectF newBounds) {
		// Corners below read from newBounds directly; the copy is what later normalizing and
		// denormalizing use.
		bounds = new RectF(newBounds);
		topLeft.set(newBounds.left + tl.x * newBounds.width(), newBounds.top + tl.y * newBounds.height());
		topRight.set(newBounds.left + tr.x * newBounds.width(), newBounds.top + tr.y * newBounds.height());
		bottomRight.set(newBounds.left + br.x * newBounds.width(), newBounds.top + br.y * newBounds.height());
		bottomLeft.set(newBounds.left + bl.x * newBounds.width(), newBounds.top + bl.y * newBounds.height());
		invalidate();
	}

	public void setPerspectiveToolInterface(PerspectiveListener gridListener) {
		listener = gridListener;
	}
}
