/*
 * A row in the layers list that shows one editor layer as a drag grip, a preview (the shape's
 * bitmap or the layer's text) and either delete, lock and hide buttons or, in selection mode, a
 * check box. onSizeChanged builds every hit and drawing rectangle, and onDraw and the touch code
 * depend on it: onDraw does nothing until bounds exists. A press is sorted into a region by
 * updateTouchState. A drag moves the row by raw screen Y, kept inside the visible part of the
 * scroll view, which auto-scrolls at the edges; on release the row's Y becomes a slot index and
 * the layer is reordered in the editor. A tap acts only when press and release fall in the same
 * region. The editor and the scroll view are shared through the static
 * TattooMainActivity.canvasInfo.
 */
package app.layers.view;

import static app.tattoo.ui.GraphicsUtils.dpToPx;
import static app.tattoo.ui.GraphicsUtils.dpToPxInt;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.tattoo.ui.EditorModel;
import app.tattoo.canvas.TextLayer;
import app.editor.core.history.HistoryManager.EditType;
import app.shape.ImageShapeView;

import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;
import jalteno.tattoomaker.fonttattoodesign.layers.TattooLayersHolder;

/**
 * Implements both layer listener interfaces so the text or shape layer it shows can call back into
 * this row; the constructor registers it.
 */
public class LayerView extends View implements TextLayer.TextLayerListener, ImageShapeView.LayersListener {

    /**
     * Only drawn in selection mode, as checkPath; a tap on the check box toggles it, and
     * setSelectionMode clears it.
     */
    public boolean checked = false;

    /**
     * Only the field matching layerKind is looked up; the other stays null.
     */
    public TextLayer textLayer;
    public ImageShapeView shapeLayer;
    public boolean selectionMode;//true : select and check
    public String layerName;
    public EditType layerKind;
    public LayerActionListener layerActionListener;

    public Context context;
    public RectF bounds;
    public RectF dragRect;
    public RectF actionArea;
    public RectF deleteRect;
    public RectF hideRect;
    public RectF lockRect;
    public RectF selectionRect;
    public RectF contentRect;
    public RectF pathArea;
    /**
     * Tick mark, rebuilt inside pathArea each time the size changes.
     */
    public Path checkPath = new Path();
    /**
     * One 30dp square shared by every icon; placeIcon moves it onto each box in turn before
     * copying it into the drawable's bounds.
     */
    public RectF iconBounds = new RectF(0, 0,
            dpToPxInt(30), dpToPxInt(30));

    /**
     * Centre and radius of the light press circle drawn over the check box while a select tap is
     * held.
     */
    public PointF touchPoint;
    public float touchRadius;


    public Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint backgroundPaint;
    public Paint pressPaint;
    public Paint dotPaint;
    public Paint dividerPaint;
    public Paint touchCirclePaint;
    public Paint selectPaint;
    public Paint checkPaint;
    /**
     * Raw screen Y, not view-relative Y, because the view itself moves during a drag and would
     * shift view-relative coordinates under the finger.
     */
    public float lastTouchY;
    public float dragDelta;
    /**
     * Shrinks the grip area on every side before the dot spacing is derived from it.
     */
    public int handleInset = dpToPxInt(3);
    /**
     * Trimmed from every edge of the view to form bounds.
     */
    public int boundsInset = dpToPxInt(1);
    /**
     * Grip dot spacing unit, one eighteenth of the inset drag rectangle's height.
     */
    public float unitSize = 1;

    /**
     * The edge auto-scroll animation from setConfinedY; it is cancelled before every new move and
     * on release.
     */
    public AnimatorSet animator;
    /**
     * Scroll speed in pixels per second used by durationFor.
     */
    public static final float unitsPerSecond = dpToPxInt(10);

    /**
     * Region chosen by the latest press; reset to none after each release or cancel so the press
     * highlight goes away.
     */
    public TouchAction touchAction = TouchAction.none;
    public Drawable deleteIcon;
    public Drawable hideIcon;
    public Drawable lockIcon;
    public Drawable checkerDrawable;
    /**
     * While true, the next draw rebuilds the text preview's TextView.
     */
    public boolean textDirty = true;
    public TextView textView;

    /**
     * Finds the layer named layerName in the editor overlay by kind and registers this row as its
     * listener; when the overlay is null neither layer is found.
     */
    public LayerView(Context context, String layerName, EditType editType, boolean selectionMode) {
        super(context);
        new PorterDuffColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);
        new PorterDuffColorFilter(Color.parseColor("#4CB9F6"), PorterDuff.Mode.SRC_ATOP);
        this.context = context;
        this.textLayer = null;
        this.shapeLayer = null;
        this.layerName = null;
        this.layerKind = null;
        this.selectionMode = false;
        this.layerName = layerName;
        this.layerKind = editType;
        this.selectionMode = selectionMode;


        // isLocked and isHidden below read the layer found here, so this lookup has to come before
        // the icons are chosen.
        EditorModel editor = TattooMainActivity.canvasInfo.overlay;
        if (editor != null) {
            if (editType == EditType.shape) {
                shapeLayer = editor.findShapeLayer(layerName);
                shapeLayer.setLayersListener(this);
            } else if (editType == EditType.text) {
                textLayer = editor.findTextLayer(layerName);
                textLayer.setLayersListener(this);
            }
        }
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
        // Slightly translucent preview bitmap (230 of 255).
        bitmapPaint.setAlpha(230);
        borderPaint.setColor(Color.parseColor("#aa000000"));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dpToPx(1));

        checkerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.checkered_bg_);
        deleteIcon = ContextCompat.getDrawable(getContext(), R.drawable.layers_delete_);
        // The lock and hide icons reflect the layer's current state; the click handlers swap them
        // when that state flips.
        lockIcon = ContextCompat.getDrawable(getContext(), isLocked() ? R.drawable.layers_lock_ : R.drawable.layers_lock__);
        hideIcon = ContextCompat.getDrawable(getContext(), isHidden() ? R.drawable.layers_hide__ : R.drawable.layers_hide_);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.parseColor("#232323"));

        pressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pressPaint.setColor(context.getResources().getColor(R.color.tool_icon_press_));

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.parseColor("#C9C9C9"));

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(Color.parseColor("#00d1d1d1"));
        dividerPaint.setStrokeWidth(dpToPx(1));

        selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectPaint.setStrokeWidth(dpToPx(3));
        selectPaint.setColor(Color.parseColor("#4CB9F6"));
        selectPaint.setStyle(Paint.Style.STROKE);

        touchCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        touchCirclePaint.setColor(Color.parseColor("#dddddd"));

        checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        checkPaint.setColor(Color.parseColor("#2d939c"));
        checkPaint.setStrokeWidth(dpToPx(3));
        checkPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Reads the hidden flag of whichever layer matches layerKind; any other kind counts as not
     * hidden.
     */
    public boolean isHidden() {
        if (layerKind == EditType.text) {
            return textLayer.hidden;
        } else if (layerKind == EditType.shape) {
            return shapeLayer.hidden;
        }
        return false;
    }

    /**
     * Same dispatch as isHidden, for the locked flag.
     */
    public boolean isLocked() {
        if (layerKind == EditType.text) {
            return textLayer.locked;
        } else if (layerKind == EditType.shape) {
            return shapeLayer.locked;
        }
        return false;
    }

    /**
     * Draw order: row background, grip dots, press highlight and icons or check box, divider
     * lines, and last the layer preview inside contentRect.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // bounds and the other rectangles are created in onSizeChanged, so nothing is drawn before
        // the first size pass.
        if (bounds == null) return;

        if (layerKind == EditType.text) {
            textLayer.isSelected();
        } else if (layerKind == EditType.shape) {
            shapeLayer.isSelected();
        }
        canvas.drawColor(Color.parseColor("#494949"));

        canvas.drawRoundRect(bounds, 0, 0, backgroundPaint);

        // Grip dots start one unit plus 15dp below the top and stop 15dp above the bottom,
        // stepping two units at a time.
        float y = dragRect.top + unitSize;
        y += dpToPx(15);
        int index = 0;
        while (y < dragRect.bottom - dpToPx(15)) {
            float left = dragRect.left + dragRect.width() * .25f;
            if (index != 0) canvas.drawCircle(left, y, unitSize / 1.5f, dotPaint);
            left = dragRect.left + dragRect.width() * .75f;
            if (index != 0) canvas.drawCircle(left, y, unitSize / 1.5f, dotPaint);
            y += unitSize * 2;
            // index flips every step and dots are drawn only when it is 1, so the first step is
            // skipped and rows of dots end up four units apart, in two columns at a quarter and
            // three quarters of the grip width, with radius unitSize / 1.5.
            index = 1 - index;
        }

        // In normal mode the button under the finger gets the press colour behind its icon.
        if (!selectionMode) {
            switch (touchAction) {
                case click_hide:
                    canvas.drawRect(hideRect, pressPaint);
                    break;
                case click_lock:
                    canvas.drawRect(lockRect, pressPaint);
                    break;
                case click_delete:
                    canvas.drawRect(deleteRect, pressPaint);
                    break;
                default:
                    break;
            }

            if (deleteIcon != null) {
                deleteIcon.draw(canvas);
            }
            if (hideIcon != null) {
                hideIcon.draw(canvas);
            }
            if (lockIcon != null) {
                lockIcon.draw(canvas);
            }
        } else {
            // Check box corners are rounded at a fifth of its width.
            float corner = selectionRect.width() * 0.2f;
            if (touchAction == TouchAction.click_select) {
                canvas.drawCircle(touchPoint.x, touchPoint.y, touchRadius, touchCirclePaint);
            }
            canvas.drawRoundRect(selectionRect, corner, corner, selectPaint);

            if (checked) {
                canvas.drawPath(checkPath, checkPaint);
            }
        }

        // Vertical line at the left edge of the action area; in normal mode a centre line and a
        // horizontal line across the button strip are added too.
        canvas.drawLine(actionArea.left, bounds.top + bounds.height() * 0f,
                actionArea.left, bounds.top + bounds.height() * 1f, dividerPaint);

        if (!selectionMode) {

            canvas.drawLine(actionArea.centerX(), bounds.top + bounds.height() * 0f,
                    actionArea.centerX(), bounds.top + bounds.height() * 1f, dividerPaint);

            canvas.drawLine(actionArea.left, actionArea.centerY(),
                    bounds.right, actionArea.centerY(), dividerPaint);
        }

        // Fits the bitmap inside contentRect, left-aligned and vertically centred.
        if (layerKind == EditType.shape) {
            Bitmap bitmap = shapeLayer.getCurrBitmap();
            if (bitmap != null) {
                RectF rect = contentRect;

                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                // Uniform scale that fits both sides: a 400x100 bitmap in a 200x80 area gives
                // min(0.5, 0.8) = 0.5, so it is drawn 200x50 and moved down 15 to centre it.
                float scale = Math.min(rect.width() / bitmapWidth, rect.height() / bitmapHeight);
                RectF target = new RectF(0, 0, bitmapWidth * scale, bitmapHeight * scale);
                target.offset(rect.left - target.left, rect.centerY() - target.centerY());
                if (bitmap.hasAlpha()) {
                    // The checkerboard sits behind bitmaps with alpha so see-through parts show;
                    // its edges round inward (ceil on left/top, floor on right/bottom) so it stays
                    // inside the frame.
                    checkerDrawable.setBounds((int) Math.ceil(target.left),
                            (int) Math.ceil(target.top),
                            (int) Math.floor(target.right),
                            (int) Math.floor(target.bottom));
                    checkerDrawable.draw(canvas);
                }
                canvas.drawBitmap(bitmap, null, target, bitmapPaint);
                canvas.drawRect(target, borderPaint);

            }
        } else if (layerKind == EditType.text) {
            // The TextView is kept between draws and rebuilt only when flagged dirty or not yet
            // made; it shows at most two lines, ellipsized, no wider than the content area.
            if (textDirty || textView == null) {
                textView = new TextView(getContext());
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + "Basic" + "/" + "Roboto-Regular" + ".ttf");

                textView.setTypeface(typeface);
                textView.setText(textLayer != null ? textLayer.text : "empty");
                if (contentRect != null) {
                    textView.setMaxWidth((int) contentRect.width());
                }
                textView.setMaxLines(2);
                textView.setTextColor(getContext().getResources().getColor(R.color.text_color));
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // A view that is not attached to a window has to be laid out and measured by hand
                // before draw; the measured height centres it below.
                textView.layout(0, 0, (int) contentRect.width(), (int) contentRect.height());
                textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                textDirty = false;
            }
            canvas.save();
            // Moves the canvas so the text starts at the content's left edge and sits vertically
            // centred; save and restore keep the translation off later drawing.
            canvas.translate(contentRect.left, contentRect.centerY() - textView.getMeasuredHeight() * 0.5f);
            textView.draw(canvas);
            canvas.restore();
        }
    }


    /**
     * Computes every rectangle from the new size; the rectangles are created once and then reused.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (bounds == null) bounds = new RectF();
        if (dragRect == null) dragRect = new RectF();
        if (contentRect == null) contentRect = new RectF();
        if (actionArea == null) actionArea = new RectF();
        if (deleteRect == null) deleteRect = new RectF();
        if (hideRect == null) hideRect = new RectF();
        if (lockRect == null) lockRect = new RectF();
        if (selectionRect == null) selectionRect = new RectF();
        if (pathArea == null) pathArea = new RectF();

        // bounds is the view's full area minus boundsInset on each side.
        bounds.set(0, 0, w, h);
        bounds.bottom -= boundsInset;

        bounds.top += boundsInset;
        bounds.left += boundsInset;
        bounds.right -= boundsInset;
        actionArea.set(bounds);
        // The action area is the right end of bounds, 1.5 times the row height wide.
        actionArea.left = actionArea.left + bounds.width() - bounds.height() * 1.5f;
        contentRect.set(bounds);
        contentRect.right = actionArea.left;
        // The preview runs from 12% of the width to the action area; it is inset by 5dp only at
        // the end, after dragRect has taken its right edge from it.
        contentRect.left = bounds.left + bounds.width() * 0.12f;

        dragRect.set(bounds);
        // The grip fills the space left of the preview.
        dragRect.right = contentRect.left;
        deleteRect.set(actionArea);
        lockRect.set(actionArea);
        hideRect.set(actionArea);
        // The action area is split into three slots, each half the row height wide: delete, then
        // lock, then hide, left to right. With bounds height 100, the area starts at x and the
        // slots are x..x+50, x+50..x+100 and x+100..x+150, each spanning 0 to 100 vertically.
        deleteRect.right = deleteRect.left + bounds.height() * 1.5f / 3;
        deleteRect.left = actionArea.left;
        deleteRect.top = 0;

        deleteRect.bottom = bounds.height();
        lockRect.right = lockRect.left + deleteRect.width() + bounds.height() * 1.5f / 3;
        lockRect.left = deleteRect.right;
        lockRect.top = 0;
        lockRect.bottom = bounds.height();
        hideRect.right = hideRect.left + deleteRect.width() + lockRect.width() + bounds.height() * 1.5f / 3;
        hideRect.left = lockRect.right;
        hideRect.top = 0;
        hideRect.bottom = bounds.height();

        // The check box takes the middle 30% of the action area in both directions.
        selectionRect.set(actionArea.left + actionArea.width() * .35f,
                actionArea.top + actionArea.height() * .35f,
                actionArea.left + actionArea.width() * .65f,
                actionArea.top + actionArea.height() * .65f);

        touchPoint = new PointF(selectionRect.centerX(), selectionRect.centerY());
        // The press circle reaches a little beyond the box, at 1.1 times its width.
        touchRadius = selectionRect.width() * 1.1f;

        // Must run after the slot rectangles are final, since each icon is centred on its slot.
        placeIcon(hideIcon, hideRect);
        placeIcon(lockIcon, lockRect);
        placeIcon(deleteIcon, deleteRect);
        dragRect.inset(handleInset, handleInset);
        // Derived after the inset so the dot layout in onDraw fits the shrunk grip.
        unitSize = dragRect.height() / 18f;

        pathArea.set(selectionRect);
        pathArea.inset(dpToPx(2), dpToPx(2));
        checkPath.reset();
        // Three points of the tick, as fractions of the check box inset by 2dp.
        checkPath.moveTo(pathArea.left + pathArea.width() * .136f, pathArea.top + pathArea.height() * .421f);
        checkPath.lineTo(pathArea.left + pathArea.width() * .415f, pathArea.top + pathArea.height() * .694f);
        checkPath.lineTo(pathArea.left + pathArea.width() * .847f, pathArea.top + pathArea.height() * .263f);

        contentRect.inset(dpToPx(5), dpToPx(5));
    }


    /**
     * Down sorts the press into a region; move drags the row; up either reorders the layer after a
     * drag or runs the tapped action; anything else ends a drag and puts rows back. Always returns
     * true so this row keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float rawtopY = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {//0
                updateTouchState(event);
                if (touchAction == TouchAction.drag) {

                    // Raises the dragged row above its siblings so it draws over them while
                    // moving.
                    bringToFront();
                    ScrollView scrollView = TattooMainActivity.canvasInfo.scrollView;
                    if (scrollView != null) {
                        // Keeps the scroll view from taking over the gesture before the first move.
                        scrollView.requestDisallowInterceptTouchEvent(true);
                    }

                    lastTouchY = rawtopY;
                    dragDelta = 0;
                    // The dragged row fades to 0.7 and squashes vertically to 0.75 over 200ms;
                    // release and cancel animate it back.
                    animate().alpha(.7f).
                            setDuration(200)
                            .scaleY(.75f)
                            .setListener(null)
                            .start();
                }
                // Only the button and check box regions have a pressed look, so only they need a
                // redraw at press time.
                if (touchAction != TouchAction.click_all && touchAction != TouchAction.drag) invalidate();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (touchAction == TouchAction.drag) {
                    ScrollView scrollView = TattooMainActivity.canvasInfo.scrollView;
                    if (scrollView != null) {
                        scrollView.requestDisallowInterceptTouchEvent(true);
                    }
                    // Movement since the last event in screen pixels, added to the current Y and
                    // passed through the clamp in setConfinedY.
                    dragDelta = rawtopY - lastTouchY;
                    setConfinedY(getY() + dragDelta);
                    lastTouchY = rawtopY;
                }
                break;
            }//2
            case MotionEvent.ACTION_UP: {//(1)
                animate().alpha(1).
                        scaleY(1)
                        .setDuration(300)
                        .setListener(null)
                        .start();
                if (touchAction == TouchAction.drag) {
                    if (animator != null) {
                        animator.cancel();
                    }
                    if (layerActionListener != null) {
                        EditorModel editor = TattooMainActivity.canvasInfo.overlay;
                        float actualY = getY();
                        // Turns the drop Y into a slot: with itemHeight 100 and itemSpacing 10 a
                        // slot is 110, and Y 235 gives (235 - 10) / 110 = 2.045, rounded to index
                        // 2.
                        int tutalHeight = (TattooLayersHolder.itemHeight + TattooLayersHolder.itemSpacing);
                        float heights = (actualY - TattooLayersHolder.itemSpacing) / tutalHeight;
                        int index = (int) Math.floor(heights + .5f);

                        // The list index counts from the top while the editor's child order counts
                        // the other way, so the position is childCount - 1 - index, floored at 0:
                        // with 5 children, index 2 becomes 2 and index 4 becomes 0.
                        editor.moveLayer(layerName, textLayer == null ? shapeLayer : textLayer,
                                Math.max(0, editor.getChildCount() - 1 - index), true);

                    }
                }
                // Actions run only if the release falls in the same region as the press, so
                // sliding off a button cancels the tap.
                if (updateTouchState(event)) {
                    if (touchAction == TouchAction.click_delete) {
                        EditorModel editor = TattooMainActivity.canvasInfo.overlay;
                        if (editor != null) {
                            // Removes the layer from the editor, then drops this row from its
                            // holder and lets the holder lay the remaining rows out again.
                            editor.deleteLayer(layerKind, layerName, false);
                        }
                        TattooLayersHolder tattooLayersHolder = (TattooLayersHolder) this.layerActionListener;
                        tattooLayersHolder.removeView(this);
                        tattooLayersHolder.updateLayerPositions(false);

                    } else if (touchAction == TouchAction.click_hide) {
                        if (layerKind == EditType.text) {
                            textLayer.setHidden(!textLayer.hidden);
                        } else if (layerKind == EditType.shape) {
                            shapeLayer.setHidden(!shapeLayer.hidden);
                        }

                        // A new drawable has no bounds yet, so it is placed again before the
                        // redraw.
                        hideIcon = ContextCompat.getDrawable(getContext(), isHidden() ? R.drawable.layers_hide__ : R.drawable.layers_hide_);
                        placeIcon(hideIcon, hideRect);
                        invalidate();

                    } else if (touchAction == TouchAction.click_lock) {
                        if (layerKind == EditType.text) {
                            textLayer.setLocked(!textLayer.locked);
                        } else if (layerKind == EditType.shape) {
                            shapeLayer.setLocked(!shapeLayer.locked);
                        }
                        lockIcon = ContextCompat.getDrawable(getContext(), isLocked() ? R.drawable.layers_lock_ : R.drawable.layers_lock__);
                        placeIcon(lockIcon, lockRect);
                        invalidate();

                    } else if (touchAction == TouchAction.click_edit) {
                        // nothing to do for edit
                    } else if (touchAction == TouchAction.click_select) {
                        // In selection mode a tap on the check box only flips this row's own
                        // checked state.
                        checked = !checked;
                        invalidate();
                    } else if (touchAction == TouchAction.click_all) {
                        if (layerKind == EditType.text) {
                            // A tap elsewhere on the row asks the editor to select the layer by
                            // its id, unless the layer is already selected.
                            if (textLayer.touchListener != null && !textLayer.selected) {
                                ((EditorModel) textLayer.touchListener).onTextTouch(textLayer.layerId);
                            }
                        } else if (layerKind == EditType.shape) {
                            if (shapeLayer.touchListener != null && !shapeLayer.selected) {
                                ((EditorModel) shapeLayer.touchListener).onShapeTouch(shapeLayer.layerId);
                            }
                        }
                    }
                }

                invalidate();

                // Cleared after the final redraw request so the press highlight is gone when the
                // redraw happens.
                touchAction =  TouchAction.none;
                break;
            }
            default: {
                if (touchAction == TouchAction.drag) {
                    // Restores the full look and puts the row back in its slot.
                    animate().alpha(1).
                            scaleY(1)
                            .setDuration(300)
                            .setListener(null)
                            .start();
                    if (animator != null) {
                        animator.cancel();
                    }
                    ((TattooLayersHolder) getParent()).updateLayerPositions(false);
                }
                invalidate();

                touchAction = TouchAction.none;
                break;
            }
        }
        return true;
    }

    /**
     * Moves the row to y unless that passes the visible part of the scroll view. Past either end,
     * the row is pinned at the edge and a combined animation scrolls the view to its limit while
     * carrying the row to the first or last slot. Each call cancels the previous animation, so
     * every move event restarts it from where things are.
     */
    public void setConfinedY(float y) {
        if (animator != null) animator.cancel();
        ScrollView scrollView = TattooMainActivity.canvasInfo.scrollView;
        // The visible range for a row's top edge, in scrolled coordinates: one spacing below the
        // scroll position down to one row plus spacing above the bottom of the viewport.
        int top = scrollView.getScrollY() + TattooLayersHolder.itemSpacing;
        int end = scrollView.getScrollY() + scrollView.getHeight() -
                TattooLayersHolder.itemHeight - TattooLayersHolder.itemSpacing;

        if (y <= top) {
            setY(top);
            // The distance left to travel equals the current scroll offset: with scrollY 300 and
            // spacing 10, top is 310 and remaining is 300.
            int remaining = Math.max(0, top - TattooLayersHolder.itemSpacing);
            ObjectAnimator oaScrollY = ObjectAnimator.ofInt(
                    scrollView, "scrollY", 0)
                    .setDuration(durationFor(remaining));
            oaScrollY.setInterpolator(new LinearInterpolator());

            ObjectAnimator yAnimator = ObjectAnimator.ofFloat(
                    this, "Y", TattooLayersHolder.itemSpacing)
                    .setDuration(durationFor(remaining));
            yAnimator.setInterpolator(new LinearInterpolator());
            animator = new AnimatorSet();
            animator.playTogether(oaScrollY, yAnimator);
        } else if (y >= end) {
            setY(end);
            // The furthest scroll offset, the holder's height minus the viewport height.
            int endScroll = ((TattooLayersHolder) getParent()).getHeight() - scrollView.getHeight();
            // How far the row still has to go from the bottom edge to the last slot.
            int remaining = Math.max(0, (((TattooLayersHolder) getParent()).getHeight() - TattooLayersHolder.itemHeight
                    - TattooLayersHolder.itemSpacing) - end);
            ObjectAnimator oaScrollY = ObjectAnimator.ofInt(
                    scrollView, "scrollY",  endScroll)
                    .setDuration(durationFor(Math.max(0, endScroll - scrollView.getScrollY())));
            oaScrollY.setInterpolator(new LinearInterpolator());

            ObjectAnimator yAnimator = ObjectAnimator.ofFloat(
                    this, "Y", ((TattooLayersHolder) getParent()).getHeight() - TattooLayersHolder.itemHeight
                            - TattooLayersHolder.itemSpacing)
                    .setDuration(durationFor(remaining));
            yAnimator.setInterpolator(new LinearInterpolator());
            animator = new AnimatorSet();
            animator.playTogether(oaScrollY, yAnimator);
        } else {
            // Inside the window the row simply follows the finger and no animation is started.
            setY(y);
            return;
        }
        animator.start();
    }

    /**
     * Converts a distance in pixels into a duration in milliseconds at unitsPerSecond. Distances
     * under 2 give 0. Otherwise the division is cut to whole seconds before multiplying, with
     * 200ms as the least: at 30 pixels per second, 45 gives 1.5, cut to 1, so 1000ms, and 20 gives
     * 0, raised to 200ms.
     */
    public long durationFor(int d) {
        if (d < 2) return 0;
        return Math.max(200, (long) (d / unitsPerSecond) * 1000);
    }

    /**
     * Centres the shared iconBounds square on box and copies it into the icon's bounds, cutting
     * fractions to whole pixels; a null icon or box is ignored.
     */
    public void placeIcon(Drawable icon, RectF box) {
        if (icon == null || box == null) return;
        iconBounds.offset(box.centerX() - iconBounds.centerX(), box.centerY() - iconBounds.centerY());
        icon.setBounds((int) iconBounds.left,
                (int) iconBounds.top,
                (int) iconBounds.right,
                (int) iconBounds.bottom);
    }


    /**
     * Sorts the event position into a region and stores it in touchAction, returning whether it is
     * the same region as before the call. Checks run in order: outside bounds gives none, then the
     * grip gives drag, then the action controls, and anything else on the row gives click_all.
     */
    public boolean updateTouchState(MotionEvent event) {
        TouchAction finalState = TouchAction.none;

        TouchAction lastState = touchAction;

        if (bounds.contains(event.getX(), event.getY())) {
            if (selectionMode) {
                // In selection mode the whole action area counts as the check box, not just the
                // drawn square.
                if (dragRect != null && dragRect.contains(event.getX(), event.getY())) {
                    touchAction = TouchAction.drag;
                } else if (actionArea.contains(event.getX(), event.getY())) {
                    finalState = TouchAction.click_select;
                    touchAction = finalState;

                } else {
                    finalState = TouchAction.click_all;
                    touchAction = finalState;
                }

            } else {


                // In normal mode the three slot rectangles are tried in turn: delete, hide, lock.
                if (dragRect != null && dragRect.contains(event.getX(), event.getY())) {
                    touchAction = TouchAction.drag;
                } else if (deleteRect.contains(event.getX(), event.getY())) {
                    finalState = TouchAction.click_delete;
                    touchAction = finalState;
                } else if (hideRect.contains(event.getX(), event.getY())) {
                    finalState = TouchAction.click_hide;
                    touchAction = finalState;
                } else if (lockRect.contains(event.getX(), event.getY())) {
                    finalState = TouchAction.click_lock;
                    touchAction = finalState;
                } else {
                    finalState = TouchAction.click_all;
                    touchAction = finalState;
                }
            }
        } else {
            finalState = TouchAction.none;
            touchAction = finalState;
        }
        // On release this compares against the region stored at press time, which is how a tap is
        // confirmed.
        return lastState == touchAction;
    }

    public void setLayerActionListener(LayerActionListener listener) {
        this.layerActionListener = listener;
    }

    /**
     * Regions a press can land in; updateTouchState produces every value except click_edit.
     */
    public enum TouchAction {
        none,
        drag,
        click_all,
        click_delete,
        click_hide,
        click_edit,
        click_lock,
        click_select
    }


    /**
     * Declares no methods; the stored listener is cast to TattooLayersHolder when a row deletes
     * itself.
     */
    public interface LayerActionListener {

    }

    /**
     * Switching mode drops any check so a row never carries a tick into the other mode.
     */
    public void setSelectionMode(boolean selectionMode) {
        checked = false;
        this.selectionMode = selectionMode;
        invalidate();
    }
}
