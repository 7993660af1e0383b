/*
 * Shows a source bitmap, fitted and centered in the view's padded bounds over a checkered
 * background, and lets the user erase with finger strokes or build a selection (freehand path,
 * rectangle or oval) that is committed as a layer on a ShapeStack. Touch events drive everything:
 * ACTION_DOWN starts a stroke or picks a shape handle, ACTION_MOVE extends strokes through
 * addSegment or moves and resizes shapeRect and rebuilds maskPath through addShapeToPath, and
 * ACTION_UP finishes the gesture. onDraw paints the bitmap, then drawMasks replays every layer,
 * mapping it from the image rect it was recorded against onto the current imageRect, then draws
 * the cursor or selection overlay. imageRect is computed lazily on the first draw after
 * onSizeChanged, so touch handling and setSelectionType depend on a draw having happened. The mask
 * listener is cast to EraseDialog.EditorCallback and the preview listener to
 * TattooImageErasePreviewer, so they must be those types.
 */
package app.editor.options;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import app.tattoo.ui.GraphicsUtils;
import app.shape.PathLayer;
import app.shape.PathRecorder;
import app.shape.ShapeStack;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooImageErasePreviewer;

/**
 * Masking and editing UI, shows a source bitmap, and allows you to draw
 * masks over it with your finger.
 */
public class MaskEditorView extends View
{
    /**
     * Upon adding a new mask, the owner will likely want to know, so a listener
     * is used for that purpose.
     */
    public interface MaskListener
    {
        /**
         * beginStroke and addMask report maskStack.getCount() through this method, reached by
         * casting the listener to EraseDialog.EditorCallback.
         */
        void onMaskCountChanged(int count);
    }

    /**
     * Receives the image area under the touch point for previewing.
     */
    public interface PreviewListener
    {
    }

    /**
     * Set to drag from ACTION_DOWN until ACTION_UP; onDraw shows the freehand anchor handle only
     * while this is none.
     */
    public enum DragState
    {
        drag, none
    }
    /**
     * free is drawn point by point with the finger, while square and circle are edited through
     * shapeRect and its handles.
     */
    public enum ShapeType
    {
        free, square, circle
    }
    /**
     * Pixel length set by setSizeUnder; above zero, the erase cursor gets a handle below the touch
     * point, dragging that handle erases at the cursor, and 0 means the finger erases directly.
     */
    public float         secondarySize;
    /**
     * erase pushes stroke layers straight onto maskStack, while select only edits maskPath until
     * addMask commits it.
     */
    public enum EditMode
    {
        erase, select
    }
    /**
     * Starting eraser width, also used as the preview scale while selecting.
     */
    public static final float defaultRadius = GraphicsUtils.dpToPx(7);

    /**
     * The cursor starts far off-screen so no dot is visible before the first touch; touchSlop is
     * the pixel movement on either axis that addSegment needs before it records a point.
     */
    public float touchX = -10000, touchY = -10000, touchSlop = 1;
    /**
     * Raised by onSizeChanged and consumed by onDraw, which refits imageRect to the new bounds.
     */
    public boolean needsLayout                         = false;
    public float          freeHandleRadius     = GraphicsUtils.dpToPx(3) * 2f;
    /**
     * Besides the drawn size, this radius sets the size of the hit zones tested in ACTION_DOWN.
     */
    public float          cornerHandleRadius   = GraphicsUtils.dpToPx(5) * 2f;
    /**
     * Serves as the secondary handle's circle radius, as part of its offset, and, times 1.5, as
     * its hit tolerance.
     */
    public final float    handleGap            = GraphicsUtils.dpToPx(10);
    public Paint               outlinePaint         = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stays null when the checkered resource fails to decode, and onDraw then skips the
     * background.
     */
    public Paint        checkerPaint;

    public DragState dragState = DragState.none;
    public EditMode  editMode  = EditMode.erase;
    public ShapeType shapeType = ShapeType.free;

    /**
     * In-progress selection in view coordinates; freehand select strokes append to it, and for
     * square and circle it is rebuilt from shapeRect.
     */
    public PathRecorder    maskPath;
    /**
     * Shape bounds in view coordinates, kept inside imageRect by the drag code in ACTION_MOVE.
     */
    public RectF     shapeRect   = new RectF();

    /**
     * Committed layers, drawn in insertion order by drawMasks.
     */
    public ShapeStack maskStack;
    public float       eraserRadius = defaultRadius;
    /**
     * Blur radius handed to each new erase layer; drawMasks applies no blur filter for 0.
     */
    public int         strokeBlur   = 0;

    public MaskListener    listener;
    public PreviewListener previewListener;

    /**
     * When present, drawMasks paints masked areas with this pattern; without it, they are cleared
     * through a CLEAR transfer mode.
     */
    public BitmapShader checkerShader;
    /**
     * Null until the first onDraw after sizing; onTouchEvent and setSelectionType read it without
     * a check.
     */
    public RectF        imageRect;
    /**
     * View rect inset by 5% of its shorter side, the area the image is fitted into.
     */
    public Rect          bounds;

    public Bitmap     sourceBitmap;

    /**
     * The listener must be an EraseDialog.EditorCallback, since the path listener and beginStroke
     * cast it.
     */
    public MaskEditorView(Context context, Bitmap sourceBitmap,  MaskListener listener)
    {
        super(context);

        new Paint(Paint.ANTI_ALIAS_FLAG);
        GraphicsUtils.dpToPxInt(10);

        outlinePaint.setStrokeWidth(GraphicsUtils.dpToPx(1));

        maskPath = new PathRecorder();
        maskStack = new ShapeStack();

        this.sourceBitmap = sourceBitmap;
        this.listener = listener;

        // Filtering smooths the bitmap when it is scaled into imageRect.
        bitmapPaint.setFilterBitmap(true);

        // Only a starting width; drawMasks sets the width per layer.
        maskStrokePaint.setStrokeWidth(5f);
        maskStrokePaint.setStyle(Paint.Style.STROKE);
        touchDotPaint.setStyle(Paint.Style.FILL);

        dashPaint.setColor(Color.argb(200, 255, 255, 255));
        dashPaint.setStrokeWidth(GraphicsUtils.dpToPx(1));
        // Dashes are 5dp drawn and 2dp blank.
        dashPaint.setPathEffect(new DashPathEffect(new float[] { GraphicsUtils.dpToPx(5), GraphicsUtils.dpToPx(2) }, 0));
        dashPaint.setStyle(Paint.Style.STROKE);
        selectFillPaint.setColor(Color.argb(80, 233, 30, 99));
        shadowStrokePaint.setColor(Color.argb(80, 0, 0, 0));
        shadowStrokePaint.setStyle(Paint.Style.STROKE);
        shadowStrokePaint.setStrokeWidth(GraphicsUtils.dpToPx(1));
        handleFillPaint.setColor(Color.argb(180, 255, 255, 255));
        handleFillPaint.setStyle(Paint.Style.FILL);
        handleStrokePaint.setStrokeWidth(GraphicsUtils.dpToPx(1));
        handleStrokePaint.setStyle(Paint.Style.STROKE);
        handleStrokePaint.setColor(Color.argb(80, 0, 0, 0));

        // Only for free selection, the dialog's delete button appears once the path has any
        // command, and remove and invert appear once it has more than one; for example, the first
        // LineCommand gives size 1 and shows delete alone.
        maskPath.listener = new PathRecorder.PathListener()
        {
            @Override
            public void onPathSizeChanged(int size)
            {
                EraseDialog l = ((EraseDialog.EditorCallback) MaskEditorView.this.listener).getDialog();
                if (l.eraserView.shapeType == ShapeType.free) {
                    l.freeDeleteButton.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
                    l.removeSelectionButton.setVisibility(size > 1 ? View.VISIBLE : View.GONE);
                    l.invertSelectionButton.setVisibility(size > 1 ? View.VISIBLE : View.GONE);
                }
            }
        };

        Bitmap checker = BitmapFactory.decodeResource(context.getResources(), R.drawable.checkered);
        // A null shader makes drawMasks fall back to clearing pixels instead of painting the
        // checker pattern.
        checkerShader = checker != null ? new BitmapShader(checker, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT) : null;
        if (checker != null) checkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG){{setShader(checkerShader);}};

        // BlurMaskFilter, used in drawMasks, is not supported on hardware-accelerated canvases on
        // many API levels, so the view renders in software.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Expects the canvas translated so the image's top-left is the origin, as onDraw does. Each
     * layer is scaled by viewRect size over layer.bounds size and shifted by -bounds.left/top, so
     * a point p maps to (p - bounds.left) * scale; for example, bounds left 40 and width 400 with
     * a viewRect 800 wide maps x=240 to 400. The transform is rebuilt only when bounds differ from
     * the previous layer's, and the paint keeps the last layer's settings afterwards.
     */
    public static void drawMasks(Canvas canvas, Paint paint, ShapeStack shapeStack, RectF viewRect, BitmapShader checkerShader)
    {
        RectF   lastRect = new RectF();
        boolean isPointMode;

        // This save gives the restore/save pair inside the loop something to pop, and the final
        // restore balances it.
        canvas.save();

        for (PathLayer layer : shapeStack.shapes)
        {
            // copied marks dot layers left by a tap, which are filled instead of stroked.
            isPointMode = layer.copied;
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(isPointMode ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setStrokeWidth(layer.scale);
            if (checkerShader != null) paint.setShader(checkerShader);
            else paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // index is used as the blur radius; 0 means a hard edge, and any other value allocates
            // a new BlurMaskFilter for that layer.
            paint.setMaskFilter(layer.index == 0 ? null : new BlurMaskFilter(layer.index, BlurMaskFilter.Blur.NORMAL));

            RectF newRect = layer.bounds;
            if (!newRect.equals(lastRect))
            {
                lastRect.set(newRect);
                // Restoring and saving again returns to the caller's matrix, so each layer's
                // transform replaces the previous one instead of stacking on it.
                canvas.restore();
                canvas.save();
                canvas.scale(viewRect.width() / lastRect.width(), viewRect.height() / lastRect.height());
                canvas.translate(-1 * lastRect.left, -1 * lastRect.top); // align the left/top corners
            }

            canvas.drawPath(layer.path.path, paint);
        }

        canvas.restore();
    }

    /**
     * In erase mode, pushes a new layer seeded with a LineCommand at the touch point; in select
     * mode, appends to maskPath. The touch point becomes the previous point that addSegment
     * smooths from, and strokeStarted marks the next segment as the first of a stroke.
     */
    public void beginStroke(float x, float y)
    {
        strokeStarted = true;

        if (editMode == EditMode.erase)
        {
            PathLayer pathLayer = new PathLayer(eraserRadius, false, strokeBlur, imageRect);
            maskStack.shapes.add(pathLayer);
            // Clears the new layer's path so the stroke starts from this single command.
            maskStack.getLast().path.clear();
            PathRecorder lastPath = maskStack.getLast().path;
            lastPath.commands.add(lastPath.new LineCommand(x, y, maskPath.isEmpty()));
            lastPath.refresh(true);

            ((EraseDialog.EditorCallback) listener).onMaskCountChanged(maskStack.getCount());
        }
        else if (editMode == EditMode.select)
        {
            PathRecorder lastPath = maskPath;
            lastPath.commands.add(lastPath.new LineCommand(x, y, lastPath.isEmpty()));
            lastPath.refresh(true);
            invalidate();
        }

        touchX = x;
        touchY = y;
    }

    /** If a shape is currently defined, apply it to the path recorder */
    public final void addShapeToPath()
    {
        if (shapeType == ShapeType.circle)
        {
            maskPath.clear();
            maskPath.commands.add(maskPath.new OvalCommand(shapeRect));
            maskPath.refresh(true);
        }
        else if (shapeType == ShapeType.square)
        {
            maskPath.clear();
            maskPath.addRect(
                    shapeRect.left,
                    shapeRect.top,
                    shapeRect.right,
                    shapeRect.bottom,
                    maskPath.direction);
        }
    }

    /**
     * Commits the current selection as a layer tied to the current imageRect. With replace, the
     * selection's commands are copied into an even-odd path together with a rect around the image,
     * so the area outside the selection but inside the image becomes the mask; for example, a
     * centered circle yields the ring between the circle and the rect.
     */
    public void addMask(boolean replace)
    {
        // This refers to maskStack itself, so the layer goes onto the live stack.
        ShapeStack newMaskStack = maskStack;

        PathRecorder path;
        if (!replace)
        {
            // Without inversion, the layer is built from maskPath directly.
            path = maskPath;
        }
        else
        {
            // selection inverted against a rect slightly larger than the image
            PathRecorder source = maskPath;
            RectF rect = imageRect;
            path = new PathRecorder();
            path.fillType = 1;
            path.path.setFillType(Path.FillType.EVEN_ODD);
            path.commands = source.copyCommands();
            path.refresh(false);
            // The 3px padding puts the rect's edges outside the imageRect clip applied in onDraw,
            // so the inverted mask reaches every image edge.
            float pad = 3;
            path.addRect(rect.left - pad, rect.top - pad, rect.right + pad, rect.bottom + pad, Path.Direction.CCW);
        }

        newMaskStack.shapes.add(new PathLayer(path, imageRect));

        // Square and circle selections stay so they can be adjusted and committed again, while a
        // freehand path is cleared.
        if (shapeType == ShapeType.free) maskPath.clear();

        invalidate();
        ((EraseDialog.EditorCallback) listener).onMaskCountChanged(maskStack.getCount());
    }

    /**
     * Ignores moves below touchSlop on both axes. Otherwise it appends a quad from the previous
     * point to the midpoint of the previous and new points; for example, previous (10,10) and new
     * (20,14) give a segment from (10,10) ending at (15,12). Erase mode extends the newest layer,
     * and select mode extends maskPath.
     */
    public void addSegment(float x, float y)
    {
        if (Math.abs(x - touchX) >= touchSlop || Math.abs(y - touchY) >= touchSlop)
        {
            PathRecorder lastPath = maskPath;

            if (editMode == EditMode.erase)
            {
                PathLayer layer = maskStack.getLast();
                lastPath = layer.path;
                layer.dirty = true; // the stroke has moved, so no dot is added on release
            }
            lastPath.commands.add(lastPath.new QuadCommand(touchX, touchY, (x + touchX) / 2, (y + touchY) / 2, strokeStarted));
            lastPath.refresh(true);

            // Only the first segment after beginStroke is flagged.
            strokeStarted = false;

            touchX = x;
            touchY = y;
        }

        invalidate();
    }

    /**
     * Distance from the cursor down to the secondary handle's center; for example, eraserRadius
     * 20, handleGap 30 and secondarySize 60 give 10 + 30 + 60 = 100 px, and 0 while the handle is
     * off.
     */
    private float getSecondaryHandleOffset()
    {
        return secondarySize > 0 ? eraserRadius*.5f + handleGap + secondarySize : 0;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        bounds = new Rect(0, 0, w, h);

        // For example, a 1000x600 view gives pad 30, so bounds become 30..970 by 30..570.
        int pad = (int) (Math.min(bounds.width(), bounds.height()) * .05f);
        bounds.inset(pad, pad);

        needsLayout = true; // image rect is fitted on the next draw
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (sourceBitmap != null && bounds != null)
        {
            if (needsLayout)
            {
                // The smaller ratio keeps the aspect ratio; bounds of 940x540 and a 2000x1000
                // bitmap give 0.47, so the image is 940x470 and centered vertically.
                float fit = Math.min((float) bounds.width() / sourceBitmap.getWidth(), (float) bounds.height() / sourceBitmap.getHeight());
                imageRect = new RectF(0, 0, sourceBitmap.getWidth() * fit, sourceBitmap.getHeight() * fit);
                imageRect.offset(bounds.exactCenterX() - imageRect.centerX(), bounds.centerY() - imageRect.centerY());
                if (listener != null)
                    new Rect((int) Math.ceil(imageRect.left), (int) Math.ceil(imageRect.top),
                             (int) Math.floor(imageRect.right), (int) Math.floor(imageRect.bottom));
                needsLayout = false;
            }

            // image over the checkered background
            if (checkerPaint != null) canvas.drawRect(imageRect, checkerPaint);
            canvas.drawBitmap(sourceBitmap, null, imageRect, bitmapPaint);

            // Clipping keeps mask strokes inside the image, and the translate gives drawMasks the
            // image-relative origin it expects.
            canvas.save();
            canvas.clipRect(imageRect);

            canvas.translate(imageRect.left, imageRect.top);
            drawMasks(canvas, maskStrokePaint, maskStack, imageRect, checkerShader);

            canvas.translate(-1 * imageRect.left, -1 * imageRect.top);
            canvas.restore();

            // over mask
            if (editMode == EditMode.erase)
            {
                // The handle line and circle are drawn first as a translucent dark stroke, then
                // filled white, so they show on both light and dark images.
                if (secondarySize > 0)
                {
                    outlinePaint.setStyle(Paint.Style.STROKE);
                    outlinePaint.setColor(0x75000000);
                    canvas.drawLine(touchX, touchY, touchX, touchY + getSecondaryHandleOffset(), outlinePaint);
                    canvas.drawCircle(touchX, touchY + getSecondaryHandleOffset(), handleGap, outlinePaint);
                    outlinePaint.setStyle(Paint.Style.FILL);
                    outlinePaint.setColor(-1);
                    canvas.drawLine(touchX, touchY, touchX, touchY + getSecondaryHandleOffset(), outlinePaint);
                    canvas.drawCircle(touchX, touchY + getSecondaryHandleOffset(), handleGap, outlinePaint);
                }
                // The same circle, at half eraserRadius, is filled translucent dark and then
                // translucent white.
                touchDotPaint.setColor(0x96000000);
                canvas.drawCircle(touchX, touchY, eraserRadius*.5f, touchDotPaint);
                touchDotPaint.setColor(0x96ffffff);
                canvas.drawCircle(touchX, touchY, eraserRadius*.5f, touchDotPaint);
                // centerDotPaint keeps Paint's default black fill, marking the exact touch point.
                canvas.drawCircle(touchX, touchY, 1, centerDotPaint);
            }
            else if (editMode == EditMode.select)
            {
                // The circle shape outlines its bounding rect, shapeRect, rather than the oval
                // path itself.
                canvas.drawPath(maskPath.path, selectFillPaint);
                if (shapeType == ShapeType.free || shapeType == ShapeType.square)
                {
                    canvas.drawPath(maskPath.path, shadowStrokePaint);
                    canvas.drawPath(maskPath.path, dashPaint);
                }
                else if (shapeType == ShapeType.circle)
                {
                    canvas.drawRect(shapeRect, shadowStrokePaint);
                    canvas.drawRect(shapeRect, dashPaint);
                }

                // An empty selection gets no handles.
                if (maskPath.isEmpty())
                {
                    // no handles
                }
                else if (shapeType == ShapeType.free && dragState == DragState.none)
                {
                    // final point of the path
                    PointF anchorPoint = new PointF();
                    {
                        // The anchor is the end of the last command: x,y for a LineCommand and
                        // endX,endY for a QuadCommand; any other command type leaves it at 0,0.
                        PathRecorder maskPath = this.maskPath;
                        if(maskPath.commands.size()>0) {
                            if (maskPath.commands.get(maskPath.commands.size() - 1) instanceof PathRecorder.LineCommand) {
                                PathRecorder.LineCommand l = (PathRecorder.LineCommand) maskPath.commands.get(maskPath.commands.size() - 1);
                                anchorPoint.set(l.x, l.y);
                            } else if (maskPath.commands.get(maskPath.commands.size() - 1) instanceof PathRecorder.QuadCommand) {
                                PathRecorder.QuadCommand q = (PathRecorder.QuadCommand) maskPath.commands.get(maskPath.commands.size() - 1);
                                anchorPoint.set(q.endX, q.endY);
                            }
                        }
                    }
                    this.anchorPoint = anchorPoint;
                    canvas.drawCircle(anchorPoint.x, anchorPoint.y, freeHandleRadius/1.4f, handleStrokePaint);
                    canvas.drawCircle(anchorPoint.x, anchorPoint.y, freeHandleRadius/1.4f, handleFillPaint);
                }
                else if (shapeType == ShapeType.circle || shapeType == ShapeType.square)
                {
                    // top, left and bottom-right size handles
                    canvas.drawCircle(shapeRect.centerX(), shapeRect.top, cornerHandleRadius, handleStrokePaint);
                    // These handles match the hit zones in ACTION_DOWN: left edge is 0, top edge
                    // is 1 and bottom-right is 2.
                    canvas.drawCircle(shapeRect.left,      shapeRect.centerY(), cornerHandleRadius, handleStrokePaint);
                    canvas.drawCircle(shapeRect.right,     shapeRect.bottom, cornerHandleRadius, handleStrokePaint);

                    canvas.drawCircle(shapeRect.centerX(), shapeRect.top, cornerHandleRadius, handleFillPaint);
                    canvas.drawCircle(shapeRect.left,      shapeRect.centerY(), cornerHandleRadius, handleFillPaint);
                    canvas.drawCircle(shapeRect.right,     shapeRect.bottom, cornerHandleRadius, handleFillPaint);
                }
            }
        }
    }
    /**
     * Finger movement since the previous event, used to move and resize shapeRect.
     */
    public float dragDeltaX = 0, dragDeltaY = 0;
    public float lastTouchX = 0, lastTouchY = 0;
    /**
     * -1 drags the whole shape, 0 the left edge, 1 the top edge and 2 the bottom-right corner,
     * while -2 means no hit; ACTION_UP resets it.
     */
    public int handleIndex = -2;

    /** True until the first segment of a stroke has been added */
    public boolean strokeStarted = false;
    public PointF  anchorPoint   = new PointF();

    /** Whether the current touch drags the secondary handle */
    public boolean secondaryHandleDragged;

    /**
     * Needs imageRect to be set, so it depends on a draw having run. The bounds are floored and
     * ceiled outward; for example, imageRect.left 30.4 with the finger at x 10 gives 30. It always
     * returns true so the view keeps receiving move and up events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // touch position clamped to the image
        float clampedX = Math.max((float) Math.floor(imageRect.left), Math.min(event.getX(), (float) Math.ceil(imageRect.right)));
        float clampedY = Math.max((float) Math.floor(imageRect.top), Math.min(event.getY(), (float) Math.ceil(imageRect.bottom)));

        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            {
                if (editMode == EditMode.erase)
                {
                    // With the secondary handle active, a press more than half eraserRadius from
                    // the cursor and within 1.5 handleGap of the handle starts erasing at the
                    // cursor; any other press just moves the cursor without erasing.
                    if (secondarySize > 0)
                    {
                        float dist = GraphicsUtils.distance(touchX, touchY, event.getX(), event.getY());
                        secondaryHandleDragged = dist > eraserRadius*.5f && GraphicsUtils.distance(touchX, touchY + getSecondaryHandleOffset(), event.getX(), event.getY()) <= handleGap * 1.5f;
                        if (secondaryHandleDragged)
                        {
                            // Keeps the finger's offset from the handle so the cursor does not
                            // jump when the drag starts.
                            touchOffset.set(event.getX() - touchX, event.getY() - (touchY + getSecondaryHandleOffset()));
                            beginStroke(touchX, touchY);
                        }
                        else
                        {
                            touchX = clampedX;
                            touchY = clampedY;
                            invalidate();
                        }
                    }
                    else
                    {
                        beginStroke(clampedX, clampedY);
                    }
                }
                else if (editMode == EditMode.select)
                {
                    if (shapeType != ShapeType.free)
                    {
                        PointF p   = new PointF(event.getX(), event.getY());
                        RectF  top = shapeRect;
                        // Hit-zone half sizes are two handle radii, or one radius when the shape
                        // is no larger than three radii, which keeps small shapes draggable; for
                        // example, radius 30 and width 200 give w = 60.
                        int    w   = shapeRect.width() > cornerHandleRadius * 3 ? (int) (2 * cornerHandleRadius) : (int) cornerHandleRadius;
                        int    h   = shapeRect.height() > cornerHandleRadius * 3 ? (int) (2 * cornerHandleRadius) : (int) cornerHandleRadius;
                        RectF  tmp = new RectF();
                        // The body is tested first with a rect shrunk by w,h, then the left band,
                        // the top band and the bottom-right corner, so overlaps go to the earlier
                        // zone.
                        tmp.set(top.left + w, top.top + h, top.right - w, top.bottom - h);
                        if (tmp.contains(p.x, p.y)) handleIndex = -1;
                        else
                        {
                            tmp.set(top.left - w, top.top, top.left + w, top.bottom);
                            if (tmp.contains(p.x, p.y)) handleIndex = 0;
                            else
                            {
                                tmp.set(top.left, top.top - h, top.right, top.top + h);
                                if (tmp.contains(p.x, p.y)) handleIndex = 1;
                                else
                                {
                                    tmp.set(top.right - w, top.bottom - h, top.right + w, top.bottom + h);
                                    if (tmp.contains(p.x, p.y)) handleIndex = 2;
                                    else handleIndex = -2;
                                    // outside this rect's bounds
                                }
                            }
                        }
                    }
                    else
                    {
                        beginStroke(clampedX, clampedY);
                    }
                }
                // Deltas restart from the press point, so the first move is measured from
                // ACTION_DOWN.
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                dragDeltaX = 0;
                dragDeltaY = 0;
                dragState = DragState.drag;
                return true;
            }
            case MotionEvent.ACTION_MOVE:
            {
                dragDeltaX = event.getX() - lastTouchX;
                dragDeltaY = event.getY() - lastTouchY;
                lastTouchX = event.getX();
                lastTouchY = event.getY();

                if (editMode == EditMode.select && shapeType != ShapeType.free)
                {
                    // The 1px growth must be undone by the inset at the end of this branch, or
                    // imageRect would drift with every move event.
                    imageRect.inset(-1, -1); // fix float rounding errors briefly to guarantee movement within rect
                    if (handleIndex == -1)
                    {
                        // Each offset is clamped between the gaps to the image edges; for example,
                        // shape.left 50, image left 30 and dragDeltaX -40 give -20.
                        shapeRect.offset(
                                Math.min(imageRect.right - shapeRect.right, Math.max(imageRect.left - shapeRect.left, dragDeltaX)),
                                Math.min(imageRect.bottom - shapeRect.bottom, Math.max(imageRect.top - shapeRect.top, dragDeltaY)));
                    }
                    else if (handleIndex == 0)
                    {
                        // The left edge stays between the image's left edge and the shape's right
                        // edge, so the width never goes negative.
                        shapeRect.left = Math.max(imageRect.left, Math.min(shapeRect.right, shapeRect.left + dragDeltaX));
                    }
                    else if (handleIndex == 1)
                    {
                        shapeRect.top = Math.max(imageRect.top, Math.min(shapeRect.bottom, shapeRect.top + dragDeltaY));
                    }
                    else if (handleIndex == 2)
                    {
                        // The corner drag scales uniformly: the target size runs from the left and
                        // top edges to the finger, is at least 2 px and is capped by the image,
                        // and the smaller ratio wins. For example, a 100x100 shape with dw 150 and
                        // dh 120 gives factor 1.2, so the shape becomes 120x120.
                        float dw = Math.min(imageRect.right - shapeRect.left, Math.max(2, event.getX() - shapeRect.left));
                        float dh = Math.min(imageRect.bottom - shapeRect.top, Math.max(2, event.getY() - shapeRect.top));

                        float w = shapeRect.width();
                        float h = shapeRect.height();
                        float factor = Math.min(dw / w, dh / h);
                        shapeRect.right = shapeRect.left + w * factor;
                        shapeRect.bottom = shapeRect.top + h * factor;
                    }

                    imageRect.inset(1, 1); // fix float rounding errors now that drag event validation is complete

                    // A press that hit no zone neither rebuilds the path nor redraws here.
                    if (handleIndex != -2)
                    {
                        addShapeToPath();
                        invalidate();
                    }

                }
                else
                {
                    if (editMode == EditMode.erase)
                    {
                        // Without a handle drag, the cursor just follows the finger; with it, the
                        // stroke point is the finger minus the grab offset and the handle offset,
                        // clamped to the image.
                        if (secondarySize > 0 && !secondaryHandleDragged)
                        {
                            touchX = clampedX;
                            touchY = clampedY;
                            invalidate();
                        }
                        else if (secondarySize > 0)
                        {
                            float x = Math.max(imageRect.left, Math.min(imageRect.right, event.getX() - touchOffset.x));
                            float y = Math.max(imageRect.top, Math.min(imageRect.bottom, event.getY() - touchOffset.y - getSecondaryHandleOffset()));
                            addSegment(x, y);
                        }
                        else if (secondarySize == 0)
                        {
                            addSegment(clampedX, clampedY);
                        }
                    }
                    else addSegment(clampedX, clampedY);

                    // The preview point is made relative to the image and clamped to its size; the
                    // radius is the eraser width when erasing and defaultRadius when selecting.
                    if (previewListener != null)
                    {
                        PointF point = new PointF(touchX, touchY);
                        float radius = editMode == EditMode.erase ? getCurrentEraserRadius() : defaultRadius;
                        TattooImageErasePreviewer previewer = (TattooImageErasePreviewer) previewListener;
                        previewer.sourceBitmap = sourceBitmap;
                        previewer.sourceRect = imageRect;
                        previewer.sourceX = Math.max(Math.min(point.x - imageRect.left, imageRect.width()), 0);
                        previewer.sourceY = Math.max(Math.min(point.y - imageRect.top, imageRect.height()), 0);
                        previewer.scale = radius;
                        previewer.invalidate();
                    }
                }

                dragState = DragState.drag;
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                if (previewListener != null)
                {
                    TattooImageErasePreviewer previewer = (TattooImageErasePreviewer) previewListener;
                    // Clearing the bitmap and rect on release ends the preview.
                    previewer.sourceBitmap = null;
                    previewer.sourceRect = null;
                    previewer.invalidate();
                }

                handleIndex = -2; // clear handle regardless of mode

                // Only direct erasing leaves tap dots. Here each press called beginStroke, so the
                // newest layer is this gesture's, and addSegment marks it dirty once it moves.
                if (editMode == EditMode.erase && secondarySize == 0)
                {
                    PathLayer layer = maskStack.getLast();
                    if (!layer.dirty)
                    {
                        // a touch without movement leaves a dot
                        PathRecorder path = layer.path;
                        // The dot's radius is half the layer's scale, and copied makes drawMasks
                        // fill it rather than stroke it.
                        path.commands.add(path.new CircleCommand(clampedX, clampedY, layer.scale*0.5f));
                        path.refresh(true);
                        layer.copied = true;
                    }
                }

                secondaryHandleDragged = false;
                dragState = DragState.none;
                break;
            }
        }

        // Every event redraws, including those that changed nothing.
        invalidate();
        return true;
    }

    /**
     * Switch to a free-form path, rectangle, or ellipse
     *
     * @param shape must be a selection type, not mode that performs an operation
     */
    public void setSelectionType(ShapeType shape)
    {
        ShapeType previous = shapeType;

        if (listener != null)
        {
            EraseDialog l = ((EraseDialog.EditorCallback) listener).getDialog();

            l.freeSelectButton.setSelected(shape == ShapeType.free);
            l.squareSelectButton.setSelected(shape == ShapeType.square);
            l.circleSelectButton.setSelected(shape == ShapeType.circle);

            // Delete is hidden on every switch; the path listener shows it again once a freehand
            // path has commands.
            l.freeDeleteButton.setVisibility(View.GONE);
            if (shape == ShapeType.square || shape == ShapeType.circle)
            {
                l.removeSelectionButton.setVisibility(View.VISIBLE);
                l.invertSelectionButton.setVisibility(View.VISIBLE);
            }
            else
            {
                l.removeSelectionButton.setVisibility(View.GONE);
                l.invertSelectionButton.setVisibility(View.GONE);
            }
        }

        // Picking the current type again keeps the existing shapeRect and path.
        if (previous != shape)
        {
            shapeType = shape;

            if (shape == ShapeType.square || shape == ShapeType.circle)
            {
                // center a new shape on the image
                float size = Math.min(imageRect.width(), imageRect.height()) * .85f;
                shapeRect = new RectF(0, 0, size, size);
                shapeRect.offset(imageRect.centerX() - shapeRect.centerX(), imageRect.centerY() - shapeRect.centerY());
            }

            maskPath.clear();
            addShapeToPath();
            invalidate();
        }
    }

    public float getCurrentEraserRadius()
    {
        return eraserRadius;
    }

    /**
     * The new width shows at once on the cursor, and new erase layers take it in beginStroke.
     */
    public void setCurrentEraserRadius(int radius)
    {
        eraserRadius = radius;
        invalidate();
    }

    /**
     * Takes effect at the next beginStroke, which passes it to the new PathLayer.
     */
    public void setCurrStrokeBlur(int val)
    {
        strokeBlur = val;
    }

    public Paint centerDotPaint         = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint bitmapPaint            = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint maskStrokePaint        = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint touchDotPaint          = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint dashPaint              = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint selectFillPaint        = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint shadowStrokePaint      = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint handleFillPaint        = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint handleStrokePaint      = new Paint(Paint.ANTI_ALIAS_FLAG);
    public PointF  touchOffset    = new PointF(); // offset between the finger and the secondary handle while dragging it

    /**
     * A null argument keeps the current stack.
     */
    public void setMasks(ShapeStack newMasks)
    {
        maskStack = newMasks == null ? maskStack : newMasks;
        invalidate();
    }

    /**
     * Any mode change resets the selection to freehand and clears maskPath; shapeRect keeps its
     * old bounds.
     */
    public void setMode(EditMode newMode)
    {
        if (newMode != editMode)
        {
            // immediately switch to free-hand
            shapeType = ShapeType.free;
            maskPath.clear();
            editMode = newMode;
            invalidate();
        }
    }

    public void setPreviewListener(PreviewListener listener)
    {
        previewListener = listener;
    }

    /**
     * The size is given in dp; 0 turns the secondary handle off, so erasing follows the finger and
     * taps leave dots again.
     */
    public void setSizeUnder(int size)
    {
        secondarySize = GraphicsUtils.dpToPx(size);
        invalidate();
    }
}
