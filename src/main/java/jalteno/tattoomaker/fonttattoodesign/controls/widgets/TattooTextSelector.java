/*
 * Shows a piece of text with two draggable bitmap handles that select a character range, and lets
 * a font be applied to that range. Font choices live in a SpanSet of markers. applyFontSpans turns
 * them into FontSpans on the spannable text, and highlightSelection paints the range between
 * selectionStart and selectionEnd with a background span. Touch handling moves a handle, snaps it
 * to the nearest character boundary on the line under it, and updates the selection so that start
 * stays below end. Text must be set through setSelectableText, because the span methods cast the
 * text to SpannableString.
 */
package jalteno.tattoomaker.fonttattoodesign.controls.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Iterator;

import androidx.appcompat.widget.AppCompatTextView;

import app.editor.options.TextSelectorBackground;
import app.editor.options.TextSelectorLayoutUpdater;
import o.c.a.g3.segments.Marker;
import o.c.a.g3.segments.SpanSet;
import app.fontpicker.FontItem;
import app.common.main.fontpicker.FontSpan;

import jalteno.tattoomaker.fonttattoodesign.R;

public class TattooTextSelector extends AppCompatTextView {

    /**
     * Which handle the current gesture drags: -1 when none, otherwise equal to endDragMode or
     * startDragMode.
     */
    public int dragMode;

    /**
     * Tag values compared with dragMode: 1 marks the end handle and 2 the start handle.
     */
    public int endDragMode;

    public int startDragMode;

    /**
     * Handle anchors are in text-layout coordinates, shifted by the handle width from view
     * coordinates; y is the bottom of the handle's line, so the bitmaps hang below the text.
     */
    public PointF endHandlePos;

    /**
     * Probe points half a line above each handle, used to find the line the handle belongs to.
     */
    public PointF endLinePos;

    public PointF startHandlePos;

    public PointF startLinePos;

    /**
     * Finger position, in layout coordinates, from which the next move is measured; null outside a
     * handle drag.
     */
    public PointF touchOrigin;

    /**
     * A 25dp square: the bitmap size for both handles, also used as side and bottom padding.
     */
    public Rect handleSize;

    public int handleMargin;

    public Bitmap rightHandle;

    public Bitmap leftHandle;

    /**
     * Character offsets of the selection; after a drag or applyFontSpans, start is below end.
     */
    public int selectionStart;

    public int selectionEnd;

    public SpanSet fontRanges;

    public boolean showBackground;

    /**
     * Optional scroll container that is told to stop intercepting touches while a handle is
     * dragged.
     */
    public ScrollView parentScroll;

    public TattooTextSelector(Context context) {
        super(context, null);
        this.dragMode = -1;
        this.endDragMode = 1;
        this.startDragMode = 2;
        this.endHandlePos = new PointF(0.0f, 0.0f);
        this.endLinePos = new PointF(0.0f, 0.0f);
        this.startHandlePos = new PointF(0.0f, 0.0f);
        this.startLinePos = new PointF(0.0f, 0.0f);
        this.touchOrigin = null;
        this.handleSize = new Rect(0, 0, toPixels(25), toPixels(25));
        this.handleMargin = toPixels(4);
        this.selectionStart = 0;
        this.selectionEnd = 1;
        this.showBackground = false;
        this.parentScroll = null;
        this.fontRanges = new SpanSet();
        // initView runs last because it reads handleSize for the padding; both constructors set
        // the same defaults and must be kept in step.
        initView();
    }

    public TattooTextSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.dragMode = -1;
        this.endDragMode = 1;
        this.startDragMode = 2;
        this.endHandlePos = new PointF(0.0f, 0.0f);
        this.endLinePos = new PointF(0.0f, 0.0f);
        this.startHandlePos = new PointF(0.0f, 0.0f);
        this.startLinePos = new PointF(0.0f, 0.0f);
        this.touchOrigin = null;
        this.handleSize = new Rect(0, 0, toPixels(25), toPixels(25));
        this.handleMargin = toPixels(4);
        this.selectionStart = 0;
        this.selectionEnd = 1;
        this.showBackground = false;
        this.parentScroll = null;
        this.fontRanges = new SpanSet();
        initView();
    }

    /**
     * Converts dp to pixels (unit 1 is TypedValue.COMPLEX_UNIT_DIP) and truncates; for example,
     * 25dp at density 2.0 gives 50.
     */
    public int toPixels(int dp) {
        return (int) TypedValue.applyDimension(1, dp, getResources().getDisplayMetrics());
    }

    /**
     * Returns the live set, not a copy, so changes made through it show after the next
     * applyFontSpans.
     */
    public SpanSet getFontsIds() {
        return this.fontRanges;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Shift by the left padding so that handle positions, kept in layout coordinates, line up
        // with the text drawn by super.onDraw.
        canvas.translate((float) this.handleSize.width(), 0.0f);
        Paint pnt = new Paint();
        pnt.setDither(true);
        pnt.setAntiAlias(true);
        pnt.setFilterBitmap(true);
        if (getText().length() != 0) {
            // The start handle sits left of its anchor and the end handle right of it, so each
            // points inward from the selection edge.
            canvas.drawBitmap(this.leftHandle, null, getHandleRect(this.startHandlePos), pnt);
            Bitmap bitmap = this.rightHandle;
            PointF pos = this.endHandlePos;
            RectF area = new RectF(this.handleSize);
            area.offsetTo(pos.x, pos.y);
            canvas.drawBitmap(bitmap, (Rect) null, area, pnt);
        }
        canvas.restore();
    }

    /**
     * Box for the start handle: handleSize placed with its right edge at pos.x and its top at
     * pos.y.
     */
    public final RectF getHandleRect(PointF pos) {
        RectF area = new RectF(this.handleSize);
        area.offsetTo(pos.x - ((float) this.handleSize.width()), pos.y);
        return area;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch point moved into the same layout coordinates as the handles.
        PointF base = new PointF(event.getX() - ((float) this.handleSize.width()), event.getY());
        // Masked action codes: 0 is down, 1 is up, 2 is move.
        switch (event.getAction() & 255) {
            case 0:
                PointF pos = this.endHandlePos;
                RectF inflatedEnd = new RectF(this.handleSize);
                inflatedEnd.offsetTo(pos.x, pos.y);
                // Hit areas grow up by one line height to cover the text above the handle, and by
                // 10dp on each side. The end check runs second, so where both areas overlap the
                // end handle wins.
                inflatedEnd.top -= (float) getLineHeight();
                inflatedEnd.right += (float) toPixels(10);
                inflatedEnd.left -= (float) toPixels(10);
                RectF inflatedStart = getHandleRect(this.startHandlePos);
                inflatedStart.top -= (float) getLineHeight();
                inflatedStart.left -= (float) toPixels(10);
                inflatedStart.right += (float) toPixels(10);
                if (inflatedStart.contains(base.x, base.y)) {
                    this.dragMode = this.startDragMode;
                    this.touchOrigin = new PointF(base.x, base.y);
                    if (this.parentScroll != null) {
                        // Keeps the scroll view from taking the drag as a scroll.
                        this.parentScroll.requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (inflatedEnd.contains(base.x, base.y)) {
                    this.dragMode = this.endDragMode;
                    this.touchOrigin = new PointF(base.x, base.y);
                    if (this.parentScroll != null) {
                        this.parentScroll.requestDisallowInterceptTouchEvent(true);
                        break;
                    }
                }
                break;
            case 1:
                // Up ends any drag; a move with no handle grabbed changes nothing.
                this.dragMode = -1;
                this.touchOrigin = null;
                break;
            case 2:
                int endLineIndex;
                PointF delta;
                float yPos;
                float xPos;
                if (this.dragMode == this.endDragMode) {
                    PointF deltaOrigin = new PointF(base.x - this.touchOrigin.x, base.y - this.touchOrigin.y);
                    // Move the handle by the finger delta, then probe half a line above it to pick
                    // its line.
                    this.endHandlePos.offset(deltaOrigin.x, deltaOrigin.y);
                    PointF endLinePos = this.endHandlePos;
                    this.endLinePos = new PointF(endLinePos.x, (endLinePos.y - ((float) 0)) - (getLineHeight() / 2));
                    endLineIndex = getLayout().getLineForVertical((int) this.endLinePos.y);
                    yPos = ((float) 0) + getLayout().getLineBottom(endLineIndex);
                    // Snap x to the boundary of the character nearest the probe; the offset at
                    // that boundary becomes the new selection end.
                    float xPosition = getLayout().getPrimaryHorizontal(getLayout().getOffsetForHorizontal(endLineIndex, this.endLinePos.x));
                    this.selectionEnd = getLayout().getOffsetForHorizontal(endLineIndex, xPosition);
                    if (this.selectionEnd > this.selectionStart) {
                        highlightSelection();
                        delta = new PointF(xPosition - this.endHandlePos.x, yPos - this.endHandlePos.y);
                        this.endHandlePos.set(xPosition, yPos);
                        // touchOrigin is shifted by the snap delta so the next move is measured
                        // from the unsnapped position, and snapping adds no drift. For example, a
                        // raw handle x of 103.7 snaps to 100, a delta of -3.7; a later 5px move
                        // gives deltaOrigin 8.7, so the handle lands at 108.7, which is 103.7 plus
                        // 5.
                        this.touchOrigin = new PointF(base.x, base.y);
                        this.touchOrigin.offset(delta.x, delta.y);
                        break;
                    }
                    // End handle moved before the start handle: keep at least one character selected
                    endLineIndex = Math.max(endLineIndex, getLayout().getLineForVertical((int) this.startHandlePos.y - 0 - getLineHeight() / 2));
                    float yPos2 = ((float) 0) + getLayout().getLineBottom(endLineIndex);
                    // The line is the lower of the end's and the start's, and x the larger of the
                    // two handle x values, so the end lands at or after the start.
                    float xPos2 = Math.max(this.startHandlePos.x, this.endHandlePos.x);
                    int endOffset = getLayout().getOffsetForHorizontal(endLineIndex, xPos2);
                    this.selectionEnd = endOffset;
                    // If that still equals the start, step one character forward and move the
                    // handle to that character's boundary.
                    if (endOffset == this.selectionStart) {
                        this.selectionEnd = endOffset + 1;
                        xPos2 = getLayout().getPrimaryHorizontal(this.selectionEnd);
                    }
                    highlightSelection();
                    delta = new PointF(xPos2 - this.endHandlePos.x, yPos2 - this.endHandlePos.y);
                    this.endHandlePos.set(xPos2, yPos2);
                    this.touchOrigin = new PointF(base.x, base.y);
                    this.touchOrigin.offset(delta.x, delta.y);
                    break;
                }
                if (this.dragMode == this.startDragMode) {
                    // Mirror of the end-handle branch with start and end swapped; on crossing, it
                    // takes the upper line and the smaller x, and steps one character back.
                    PointF deltaOrigin2 = new PointF(base.x - this.touchOrigin.x, base.y - this.touchOrigin.y);
                    this.startHandlePos.offset(deltaOrigin2.x, deltaOrigin2.y);
                    PointF startLinePos = this.startHandlePos;
                    this.startLinePos = new PointF(startLinePos.x, (startLinePos.y - ((float) 0)) - (getLineHeight() / 2));
                    endLineIndex = getLayout().getLineForVertical((int) this.startLinePos.y);
                    yPos = ((float) 0) + getLayout().getLineBottom(endLineIndex);
                    xPos = getLayout().getPrimaryHorizontal(getLayout().getOffsetForHorizontal(endLineIndex, this.startLinePos.x));
                    this.selectionStart = getLayout().getOffsetForHorizontal(endLineIndex, xPos);
                    if (this.selectionStart < this.selectionEnd) {
                        highlightSelection();
                        delta = new PointF(xPos - this.startHandlePos.x, yPos - this.startHandlePos.y);
                        this.startHandlePos.set(xPos, yPos);
                        this.touchOrigin = new PointF(base.x, base.y);
                        this.touchOrigin.offset(delta.x, delta.y);
                        break;
                    }
                    // Start handle moved past the end handle: keep at least one character selected
                    endLineIndex = Math.min(endLineIndex, getLayout().getLineForVertical((int) this.endHandlePos.y - 0 - getLineHeight() / 2));
                    yPos = ((float) 0) + getLayout().getLineBottom(endLineIndex);
                    xPos = Math.min(this.startHandlePos.x, this.endHandlePos.x);
                    int startOffset = getLayout().getOffsetForHorizontal(endLineIndex, xPos);
                    this.selectionStart = startOffset;
                    if (startOffset == this.selectionEnd) {
                        this.selectionStart = startOffset - 1;
                        xPos = getLayout().getPrimaryHorizontal(this.selectionStart);
                    }
                    highlightSelection();
                    delta = new PointF(xPos - this.startHandlePos.x, yPos - this.startHandlePos.y);
                    this.startHandlePos.set(xPos, yPos);
                    this.touchOrigin = new PointF(base.x, base.y);
                    this.touchOrigin.offset(delta.x, delta.y);
                    break;
                }
                break;
        }
        // Redraw after every event; returning true keeps the rest of the gesture coming to this
        // view.
        invalidate();
        return true;
    }

    public void applyFontSpans() {
        // The cast needs text set with BufferType.SPANNABLE, as setSelectableText does.
        SpannableString buffer = (SpannableString) getText();
        // Old font spans are cleared first so repeated calls never stack spans.
        for (FontSpan span : (FontSpan[]) buffer.getSpans(0, getText().length(), FontSpan.class)) {
            buffer.removeSpan(span);
        }
        Iterator it = this.fontRanges.segments.iterator();
        while (it.hasNext()) {
            Marker range = (Marker) it.next();
            // Marker bounds are clamped to the text, and a marker starting at or past the end is
            // skipped; for example, a marker of 3..20 on 10 characters becomes 3..10.
            int start = Math.max(0, range.span.start);
            int end = Math.min(range.span.end, getText().length());
            if (start < getText().length()) {
                // Flag 34 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE.
                buffer.setSpan(new FontSpan(range.tag.typeface), start, end, 34);
            }
        }
        // Swap the bounds if they are out of order so the highlight and later drags see start
        // below end.
        int first = this.selectionStart;
        int last = this.selectionEnd;
        this.selectionStart = Math.min(first, last);
        this.selectionEnd = Math.max(first, last);
        highlightSelection();
        // Posted to the view's message queue, so it runs after this call returns rather than
        // inside it.
        post(new TextSelectorLayoutUpdater(this));
    }

    public void setSelectableText(String txt) {
        setText(txt, TextView.BufferType.SPANNABLE);
        // The background is attached only if setShowBackground(true) was called before this.
        if (this.showBackground) {
            setBackgroundDrawable(new TextSelectorBackground(this));
        }
        // New text starts fully selected.
        this.selectionStart = 0;
        this.selectionEnd = getText().length();
        // Span application waits for the first global layout pass after the text change.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Once: the spans set here change the layout, which would call this again.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                TattooTextSelector.this.applyFontSpans();
            }
        });
    }

    public void setFontToSelected(String name) {
        SpanSet ranges = this.fontRanges;
        int start = this.selectionStart;
        int end = this.selectionEnd;
        Typeface font = Typeface.DEFAULT;
        // The name is tried as an asset path, then as a file path; if both fail, the marker gets
        // Typeface.DEFAULT.
        try {
            font = Typeface.createFromAsset(getContext().getAssets(), name);
        } catch (Exception e) {
            try {
                font = Typeface.createFromFile(name);
            } catch (Exception ex) {
            }
        }
        // The marker covers the current selection bounds.
        ranges.insertMarker(new Marker(start, end, new FontItem(name, font)));
        applyFontSpans();
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public void invalidate(Rect rect) {
        super.invalidate(rect);
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        super.invalidate(l, t, r, b);
    }

    @Override
    public void postInvalidate() {
        super.postInvalidate();
    }

    @Override
    public void postInvalidate(int l, int t, int r, int b) {
        super.postInvalidate(l, t, r, b);
    }

    public void setFonts(SpanSet sets) {
        // Null becomes an empty set; the new markers show only after the next applyFontSpans.
        if (sets == null) {
            sets = new SpanSet();
        }
        this.fontRanges = sets;
    }

    public void initView() {
        setGravity(Gravity.CENTER);
        // Side padding of one handle width leaves room for handles at the line ends, and bottom
        // padding of one handle height leaves room for handles under the last line.
        setPadding(this.handleSize.width(), 0, this.handleSize.width(), this.handleSize.height() + 0);
        Resources res = getResources();
        setTextColor(res.getColor(R.color.text_color));
        this.rightHandle = BitmapFactory.decodeResource(res, R.drawable.handle_r_blue_);
        this.leftHandle = BitmapFactory.decodeResource(res, R.drawable.handle_blue_);
    }

    public void highlightSelection() {
        SpannableString snippet = (SpannableString) getText();
        // Every BackgroundColorSpan is removed, not only the one set here.
        for (BackgroundColorSpan span : (BackgroundColorSpan[]) snippet.getSpans(0, getText().length(), BackgroundColorSpan.class)) {
            snippet.removeSpan(span);
        }
        BackgroundColorSpan selection = new BackgroundColorSpan(getResources().getColor(R.color.colorAccent));
        // Clamp to the text and order the bounds; 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
        int start = Math.max(this.selectionStart, 0);
        int end = Math.min(this.selectionEnd, getText().length());
        snippet.setSpan(selection, Math.min(start, end), Math.max(start, end), 33);
    }

    public void setShowBackground(boolean show) {
        this.showBackground = show;
    }

    /**
     * Null stops the intercept requests made on touch down.
     */
    public void setParentTouchInterceptor(ScrollView parent) {
        this.parentScroll = parent;
    }
}
