/*
 * Keeps a list of BrushStroke curves that are drawn over an attached ImageShapeView or TextLayer,
 * edited by touch, and pushed back to that host as a clip mask. loadLayers attaches a host and
 * fills the list either from its saved Bundle or with a default curve. Touch edits change segment
 * coordinates in place and then call notifyChanged on the stroke, and onBezierChanged sends all
 * paths to the host through updateMask, or waits until the finger lifts if a drag is in progress.
 * A stroke counts as selected when its selected segment is non-null, and getSelectedBezier and
 * findSelected return the first such stroke in list order. saveState writes the point lists in the
 * same key layout that addBezierFromPoints reads back.
 */
package app.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import app.tattoo.ui.GraphicsUtils;
import app.tattoo.canvas.TextLayer;
import app.editor.options.BezierToolsPanel;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;
import jalteno.tattoomaker.fonttattoodesign.TattooZoomWidget;

public class BezierView extends View
        implements BrushStroke.StrokeListener,
                   BezierToolsPanel.BezierToolListener, TattooZoomWidget.ZoomListener {

    /**
     * Pixel step used in three places: createDefaultBezier shifts each further default curve up by
     * one step, duplicateSelected offsets copies by two steps, and autoLayout steps its search
     * centre by one step in x and three in y.
     */
    public float    offsetStep = GraphicsUtils.dpToPx(5);
    /**
     * Set by loadLayers and never cleared by reset; while it is true, deleteSelectedPoint refuses
     * to bring a stroke below three nodes.
     */
    public boolean  attachedToLayer = false;
    /**
     * True only while the current event is ACTION_MOVE, so onBezierChanged postpones mask updates
     * during a drag.
     */
    public boolean  moving = false;
    /**
     * Rotation of the host in degrees, copied in loadLayers; onDraw rotates the canvas by it and
     * onTouchEvent rotates touches back by its negative around rotationPivot.
     */
    public float    rotation = 0f;
    public PointF   rotationPivot = new PointF();
    /**
     * Raised only for the duration of exportBitmap, so onDraw skips the node and handle passes.
     */
    public boolean  exporting = false;
    /**
     * Set through setZoom; passed to hit tests and handle drawing, and divides the grab threshold
     * in onTouchEvent.
     */
    public float    zoom = 1f;
    /**
     * Host whose bezierShapeData autoLayout restores from; reset unhides it and drops it.
     */
    public ImageShapeView savedHost      = null;
    public ImageShapeView shape      = null;
    public Mode      mode       = Mode.addP;
    public BezierListener listener = null;
    public TextLayer textLayer;
    public ArrayList<BrushStroke> beziers = new ArrayList<>();
    /**
     * Last touch position in unrotated coordinates, used to turn each move event into a delta.
     */
    public float     lastX               = 0f;
    public float     lastY               = 0f;
    public float     deltaX               = 0f;
    public float     deltaY               = 0f;
    /**
     * Replaced by a new object whenever rotation is non-zero, so other code must not hold on to an
     * earlier reference.
     */
    public PointF    touchPoint         = new PointF();
    /**
     * Number of default curves made since the last reset; createDefaultBezier multiplies
     * offsetStep by it.
     */
    public int       defaultCount               = 0;
    /**
     * Set while a drag changes a stroke; ACTION_UP then calls updateMask once.
     */
    public boolean   maskPending               = false;
    public Paint     handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Field initialisers run before the constructor body, so this copy gets only the anti-alias
     * flag and none of the white stroke settings applied later to handlePaint.
     */
    public Paint     handleFillPaint = new Paint(handlePaint);

    // Retrieve all paths for clipping
    public ArrayList<Path> getAllPaths() {
        // The list is new, but it holds the strokes' own Path objects, in stroke order, so later
        // edits to a stroke show up in paths already handed out.
        ArrayList<Path> paths = new ArrayList<>(beziers.size());
        for (BrushStroke b : beziers) {
            paths.add(b.path);
        }
        return paths;
    }

    // Attaches a shape and/or text layer and loads its saved beziers
    public void loadLayers(TextLayer textLayer, ImageShapeView shape) {
        // With no host at all the call changes nothing; after this guard at least one host is
        // non-null, so the ternaries below can fall back to textLayer.
        if (textLayer == null && shape == null)
            return;
        // When both hosts are given, the text layer is handled second, so its rotation and pivot
        // replace the shape's.
        rotation = 0f;
        rotationPivot.set(0f, 0f);
        setVisibility(View.VISIBLE);

        // Set shape mode
        this.shape = shape;
        // The pivot is the host's centre, for example a shape at (40, 60) sized 200x100 gives a
        // pivot of (140, 110).
        this.textLayer = textLayer;
        if (shape != null) {
            shape.setRotationFreezeState(false, true, true);
            rotation = shape.rotation;
            rotationPivot.set(shape.getX() + shape.shapeWidth * 0.5f,
                  shape.getY() + shape.shapeHeight * 0.5f);
        }
        // Set TextLayer bezier mode
        if (textLayer != null) {
            textLayer.bezierEditing  = true;
            textLayer.rotationPending = false;
            textLayer.bezierAttached  = true;
            textLayer.invalidate();
            rotation = textLayer.rotation;
            rotationPivot.set(textLayer.getX() + textLayer.layerWidth * 0.5f,
                  textLayer.getY() + textLayer.layerHeight * 0.5f);
        }
        // Mode is switched to node dragging without calling listener.onModeChanged.
        mode       = Mode.dragP;
        attachedToLayer = true;

        // Get bounds
        RectF bounds = (shape != null) ? shape.getBoundsRect() : textLayer.getBoundsRect();

        // Load saved state or create default
        Bundle data = (shape != null) ? shape.bezierMaskBundle : textLayer.savedState;
        // "BcR2" holds the bounds the curves were saved against, and a size of at least 2 means at
        // least one other entry sits beside it.
        if (data != null
                && data.getStringArrayList("BcR2") != null
                && data.size() >= 2) {
            // Load previously saved bezier state
            RectF orgRect       = GraphicsUtils.rectFromStrings(
                    data.getStringArrayList("BcR2"));
            // Saved points are mapped from the saved bounds onto the host's current bounds; no
            // style bundle is passed here, so each loaded stroke starts from its reset style.
            RectF localOrgRect_F = bounds;
            for (String key : data.keySet()) {
                // Skips the bounds entry and the style bundles stored under "<n>st", which leaves
                // only the point lists.
                if (!"BcR2".equals(key) && !key.endsWith("st"))
                    addBezierFromPoints(
                            data.getStringArrayList(key), orgRect, localOrgRect_F, null);
            }
        } else {
            createDefaultBezier(bounds);
        }

        // Selects the tail of the first stroke and clears every other selection.
        if (!beziers.isEmpty())
            selectOnly(beziers.get(0));
    }

    public void clearAll() {
        // Same as reset.
        reset();
    }

    // Clear all drawing and reset state
    public void reset() {
        // The default counter also restarts, so the next default curve is drawn unshifted again.
        beziers.clear();
        defaultCount = 0;
        mode   = Mode.addP;
        // The listener is dropped here, so setListener must be called again after each reset.
        listener = null;

        if (textLayer != null) {
            textLayer.bezierAttached  = false;
            textLayer.bezierEditing  = false;
            // A rotation the text layer held back during editing is applied now that editing ends.
            if (textLayer.rotationPending) {
                textLayer.rotationPending = false;
                textLayer.applyRotation(textLayer.rotation);
            }
            textLayer.invalidate();
        }
        // Hosts are released and their editing flags cleared before the references are nulled,
        // because nothing after this point can reach them.
        if (shape != null) shape.resetRotationFreeze();
        shape = null;
        textLayer = null;
        if (savedHost != null) savedHost.unhideIfHiddenByLayer();
        savedHost = null;
        rotation = 0f;
        rotationPivot.set(0f, 0f);
    }

    /**
     * Callbacks to the editing UI about selection, node state and mode.
     */
    public interface BezierListener {
        void onSelectionChanged(int index);
        void onNodeStateChanged(int count, boolean tailSelected, boolean isClosed, boolean moveMode);
        void onModeChanged(Mode mode);
    }

    /**
     * addP appends nodes where the user taps, dragP moves a node or one of its handles, and moveB
     * moves a whole stroke.
     */
    public enum Mode { addP, dragP, moveB }

    // Sets up the handle paints and uses a software layer.
    public BezierView(Context context) {
        // All drawing goes through a software layer.
        super(context);
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStrokeWidth(GraphicsUtils.dpToPx(1));
        handlePaint.setStyle(Paint.Style.STROKE);
        handleFillPaint.setColor(Color.BLACK);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    // Draws all beziers with their fill and stroke paints, then their nodes unless exporting
    @Override
    public void onDraw(Canvas canvas) {
        // save and restore are guarded by the same test, and rotation does not change during the
        // draw, so they stay balanced.
        super.onDraw(canvas);
        if (rotation != 0f) {
            canvas.save();
            canvas.rotate(rotation, rotationPivot.x, rotationPivot.y);
        }
        for (BrushStroke b : beziers) {
            // needsRedraw is cleared only in the gradient branch below, so a stroke without
            // gradients keeps the flag and is checked again on every draw.
            if (b.needsRedraw) {
                BrushSettings style = b.style;
                // Gradient shaders need the bounds of the curve including the stroke
                if (style.strokeWidth == 2 || style.shadowX == 2) {
                    BrushStroke.NodeList nodes = b.nodes;
                    RectF bounds = b.unitBounds;
                    // hardness is the outline's stroke width (see setStrokeWidth), so half of it
                    // sticks out on each side of the path.
                    float halfStroke = style.hardness * 0.5f;
                    BrushStroke.Segment head = nodes.head;
                    if (head != null) {
                        // Starts from a 2x2 box around the head so that a single node still yields
                        // a non-empty rectangle.
                        bounds.set(head.x - 1f, head.y - 1f, head.x + 1f, head.y + 1f);
                        for (BrushStroke.Segment segment = nodes.head;
                             segment != null; segment = segment.next) {
                            bounds.set(Math.min(segment.x, bounds.left), Math.min(segment.y, bounds.top),
                                    Math.max(segment.x, bounds.right), Math.max(segment.y, bounds.bottom));
                        }
                        // Each segment's c1 and c2 belong to the cubic that runs from the previous
                        // node to that segment, so the curve's extreme points can reach past the
                        // nodes and must be added to the box.
                        for (BrushStroke.Segment segment = nodes.head.next;
                             segment != null; segment = segment.next) {
                            BrushStroke.Segment prev = segment.prev;
                            for (PointF point : GraphicsUtils.getBezierExtremaPoints(
                                    new PointF(prev.x, prev.y),
                                    new PointF(segment.c1x, segment.c1y),
                                    new PointF(segment.c2x, segment.c2y),
                                    new PointF(segment.x, segment.y))) {
                                bounds.set(Math.min(point.x, bounds.left), Math.min(point.y, bounds.top),
                                        Math.max(point.x, bounds.right), Math.max(point.y, bounds.bottom));
                            }
                        }
                        if (b.closed && nodes.size() > 1) {
                            // Closing segment from the tail back to the head
                            BrushStroke.Segment tail = nodes.tail;
                            for (PointF point : GraphicsUtils.getBezierExtremaPoints(
                                    new PointF(tail.x, tail.y),
                                    new PointF(nodes.head.c1x, nodes.head.c1y),
                                    new PointF(nodes.head.c2x, nodes.head.c2y),
                                    new PointF(nodes.head.x, nodes.head.y))) {
                                bounds.set(Math.min(point.x, bounds.left), Math.min(point.y, bounds.top),
                                        Math.max(point.x, bounds.right), Math.max(point.y, bounds.bottom));
                            }
                        }
                        // Example: nodes spanning (10, 10) to (50, 30) with no curve extremes
                        // outside them and hardness 8 grow to (6, 6, 54, 34).
                        bounds.inset(-halfStroke, -halfStroke);
                    } else {
                        // Without nodes the shaders get a unit rectangle.
                        bounds.set(0f, 0f, 1f, 1f);
                    }
                    // Bounds are now current; setStrokeWidth sets the flag again so that the
                    // half-stroke margin follows a new width.
                    b.needsRedraw = false;
                }
            }
            // shadowPaint carries the fill: a gradient from primaryColor when strokeWidth is 2,
            // otherwise the solid colour held in opacity.
            if (b.style.strokeWidth == 2)
                b.shadowPaint.setShader(b.style.primaryColor.createShaderForRect(b.unitBounds));
            else {
                b.shadowPaint.setShader(null);
                b.shadowPaint.setColor(b.style.opacity);
            }
            // setColor also replaces alpha, so alpha must be set afterwards; the fill alpha is
            // kept in index (see setFillOpacity).
            b.shadowPaint.setAlpha(b.index);

            if (b.style.shadowX == 2)
                b.outlinePaint.setShader(b.style.secondaryColor.createShaderForRect(b.unitBounds));
            else {
                b.outlinePaint.setShader(null);
                b.outlinePaint.setColor(b.style.shadowY);
            }
            // The outline alpha is kept in alpha (see setStrokeOpacity), and its colour is either
            // a gradient from secondaryColor when shadowX is 2 or the solid colour in shadowY.
            b.outlinePaint.setAlpha(b.alpha);
            b.outlinePaint.setStrokeWidth(b.style.hardness);
            b.style.applyTo(b.outlinePaint);
            b.style.applyTo(b.shadowPaint);

            // The outline is drawn before the fill, and not at all when its width is zero.
            if (b.outlinePaint.getStrokeWidth() != 0f)
                canvas.drawPath(b.path, b.outlinePaint);
            canvas.drawPath(b.path, b.shadowPaint);

            // Two node passes, the last flag first false and then true, are made only when not
            // exporting; in dragP mode the first flag is true.
            if (!exporting)
                b.draw(canvas, mode == Mode.dragP, false, zoom);
            if (!exporting)
                b.draw(canvas, mode == Mode.dragP, true, zoom);
        }
        if (rotation != 0f) canvas.restore();
    }

    // Routes touch to the active bezier's modes (drag points, move curves, add nodes).
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All positions below are in the strokes' unrotated frame.
        float lastDraggedX, lastDraggedY;
        BrushStroke.DragPart dp  = BrushStroke.DragPart.whole;
        BrushStroke.DragPart dp2 = BrushStroke.DragPart.currP;

        moving = event.getActionMasked() == MotionEvent.ACTION_MOVE;
        touchPoint.set(event.getX(), event.getY());
        // Undoes the host rotation so that hit tests and edits work on the stored, unrotated
        // coordinates.
        if (rotation != 0f) {
            touchPoint = GraphicsUtils.rotatePoint(touchPoint, rotationPivot, rotation * -1f);
        }

        lastDraggedX = touchPoint.x;
        lastDraggedY = touchPoint.y;

        // Any event on an empty view, not just a press, starts a first stroke at the touch point.
        if (beziers.isEmpty()) {
            addNewBezier().addPoint(new PointF(lastDraggedX, lastDraggedY));
            notifyListener();
        }
        // Without a selected stroke the event is still consumed, but it edits nothing.
        BrushStroke currentBezier = getSelectedBezier();
        if (currentBezier == null) return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each stroke is hit-tested in turn and the loop does not stop early, so when
                // strokes overlap the last one hit becomes current and the listener hears of each
                // change.
                if (mode == Mode.moveB) {
                    for (BrushStroke bezier : beziers) {
                        if (bezier.selectAt(lastDraggedX, lastDraggedY, zoom)
                                && bezier != currentBezier) {
                            currentBezier.selected = null;
                            currentBezier = bezier;
                            if (listener != null)
                                listener.onSelectionChanged(beziers.indexOf(bezier));
                        }
                    }
                    currentBezier.dragPart = dp;
                } else if (mode == Mode.dragP) {
                    // Re-selects a node on the current stroke only, then decides whether the node
                    // itself or one of its handles is being grabbed.
                    currentBezier.selectAt(lastDraggedX, lastDraggedY, zoom);

                    float smoothingFactor = zoom;

                    BrushStroke.DragPart currP  = BrushStroke.DragPart.currP;
                    BrushStroke.DragPart prevP  = BrushStroke.DragPart.prevP;
                    BrushStroke.DragPart nextP  = BrushStroke.DragPart.nextP;
                    if (currentBezier.selected != null) {
                        PointF point  = new PointF(currentBezier.selected.x, currentBezier.selected.y);
                        PointF point2 = null;
                        PointF point3 = null;
                        // The threshold is twice pointRadius divided by the zoom capped at 3; for
                        // example pointRadius 10 at zoom 2 gives 10 px, and at zoom 5 it gives
                        // about 6.7 px.
                        float minZoom = Math.min(smoothingFactor, 3f);
                        // Far enough from the node itself: grab the nearer control handle
                        if (Math.abs(point.x - lastDraggedX) >= currentBezier.pointRadius / minZoom * 2f
                                || Math.abs(point.y - lastDraggedY) >= currentBezier.pointRadius / minZoom * 2f) {

                            // point2 is the node's own c2, the handle of the curve coming in,
                            // which exists when the node has a predecessor or the stroke is
                            // closed.
                            if (currentBezier.selected.prev != null || currentBezier.closed)
                                point2 = new PointF(currentBezier.selected.c2x, currentBezier.selected.c2y);

                            // point3 is the handle of the curve going out: the next segment's c1,
                            // or the head's c1 when a closed stroke wraps from its tail.
                            if (currentBezier.selected.next != null)
                                point3 = new PointF(currentBezier.selected.next.c1x, currentBezier.selected.next.c1y);
                            else if (currentBezier.closed)
                                point3 = new PointF(currentBezier.nodes.head.c1x, currentBezier.nodes.head.c1y);

                            // With neither handle present the node itself is dragged, and with
                            // only the outgoing handle that one is taken.
                            if (point2 == null && point3 == null) {
                                currentBezier.dragPart = currP;
                            } else if (point2 == null) {
                                currentBezier.dragPart = nextP;
                            } else {
                                // Chooses the nearer handle; on a tie, or when only the incoming
                                // handle exists, the else branch takes prevP when point3 is null
                                // and nextP on an exact tie.
                                if (point3 != null
                                        && !(GraphicsUtils.distance(point2.x, point2.y,
                                              lastDraggedX, lastDraggedY)
                                             < GraphicsUtils.distance(point3.x, point3.y,
                                              lastDraggedX, lastDraggedY))) {
                                    currentBezier.dragPart = nextP;
                                } else {
                                    currentBezier.dragPart = prevP;
                                }
                            }
                        } else {
                            currentBezier.dragPart = currP;
                        }
                    }
                    notifySelection();
                } else {
                    // When addPoint refuses the point, a new stroke is started with it and becomes
                    // the selection.
                    if (currentBezier.addPoint(new PointF(lastDraggedX, lastDraggedY)))
                        notifySelection();
                    else {
                        addNewBezier().addPoint(new PointF(lastDraggedX, lastDraggedY));
                        notifyListener();
                    }
                    currentBezier.dragPart = dp2;
                }

                // A press resets the deltas, so the first move is measured from the press
                // position.
                lastX = lastDraggedX;
                lastY = lastDraggedY;
                deltaX  = 0f;
                deltaY  = 0f;
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is taken between consecutive events, not from the press.
                deltaX  = lastDraggedX - lastX;
                deltaY  = lastDraggedY - lastY;
                lastX = lastDraggedX;
                lastY = lastDraggedY;

                if (currentBezier.dragPart == BrushStroke.DragPart.whole) {
                    float totalDX = deltaX;
                    float totalDY = deltaY;

                    // With snapping on, the delta is adjusted so that the centroid lands on a snap
                    // position; for example centroid x 98 plus delta 3 gives 101, and if snapX
                    // returns 100 the stroke moves by 2.
                    if (TattooMainActivity.canvasInfo.zoomView == null
                            ? false
                            : TattooMainActivity.canvasInfo.zoomView.snapEnabled) {
                        PointF centroid = currentBezier.nodes.centroid();
                        totalDX = TattooMainActivity.canvasInfo.snapX(
                                        centroid.x + totalDX, true) - centroid.x;
                        totalDY = TattooMainActivity.canvasInfo.snapY(
                                        centroid.y + totalDY, true) - centroid.y;
                    }

                    // Every node and both of its handles move by the same amount, so the shape
                    // stays unchanged.
                    for (BrushStroke.Segment segment = currentBezier.nodes.head;
                         segment != null; segment = segment.next) {
                        segment.c1x += totalDX;
                        segment.c2x += totalDX;
                        segment.x += totalDX;
                        segment.c1y += totalDY;
                        segment.c2y += totalDY;
                        segment.y += totalDY;
                    }

                } else {
                    // Node and handle drags need a selected node; without one the move is ignored.
                    if (currentBezier.selected == null)
                        return true;
                    float totalDX, totalDY;
                    switch (currentBezier.dragPart) {
                        case currP:
                            BrushStroke.Segment node = currentBezier.selected;
                            // The target position goes through toLocalX and toLocalY, and the
                            // resulting offset is then applied to the node and to the handles next
                            // to it.
                            double movedX = deltaX + node.x;
                            totalDX    = currentBezier.toLocalX((float) movedX) - node.x;
                            double movedY = deltaY + node.y;
                            totalDY    = currentBezier.toLocalY((float) movedY) - node.y;
                            node.x += totalDX;
                            node.y += totalDY;
                            // The incoming handle and the next curve's outgoing handle follow the
                            // node, so the curve keeps its tangents around it.
                            if (node.prev != null || currentBezier.closed) {
                                node.c2x += totalDX;
                                node.c2y += totalDY;
                            }
                            if (node.next != null) {
                                node.next.c1x += totalDX;
                                node.next.c1y += totalDY;
                            } else if (currentBezier.closed) {
                                node = currentBezier.nodes.head;
                                node.c1x += totalDX;
                                node.c1y += totalDY;
                            }
                            break;
                        case prevP:
                            // The head of an open stroke has no incoming curve, so dragging its
                            // prevP handle does nothing.
                            if (currentBezier.selected.prev == null && !currentBezier.closed)
                                break;
                            double handleX = deltaX + currentBezier.selected.c2x;
                            currentBezier.selected.c2x =
                                    currentBezier.toLocalX((float) handleX);
                            double handleY = deltaY + currentBezier.selected.c2y;
                            currentBezier.selected.c2y =
                                    currentBezier.toLocalY((float) handleY);
                            break;
                        case nextP:
                            // On an open stroke the tail has no outgoing handle, so nextP then
                            // does nothing; on a closed stroke it edits the head's c1, which
                            // starts the closing curve.
                            if (currentBezier.selected.next != null) {
                                double nextHandleX = deltaX + currentBezier.selected.next.c1x;
                                currentBezier.selected.next.c1x =
                                        currentBezier.toLocalX((float) nextHandleX);
                                double nextHandleY = deltaY + currentBezier.selected.next.c1y;
                                currentBezier.selected.next.c1y =
                                        currentBezier.toLocalY((float) nextHandleY);
                            } else if (currentBezier.closed) {
                                double headHandleX = deltaX + currentBezier.nodes.head.c1x;
                                currentBezier.nodes.head.c1x =
                                        currentBezier.toLocalX((float) headHandleX);
                                double headHandleY = deltaY + currentBezier.nodes.head.c1y;
                                currentBezier.nodes.head.c1y =
                                        currentBezier.toLocalY((float) headHandleY);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // The path is marked for rebuilding and listeners are told after every kind of
                // move.
                currentBezier.pathDirty = true;
                currentBezier.notifyChanged();
                break;
            case MotionEvent.ACTION_UP:
                // The view's translation is reset and the drag ends; a mask postponed during the
                // drag is pushed now.
                setX(0f);
                setY(0f);
                currentBezier.dragPart = BrushStroke.DragPart.none;
                TattooMainActivity.canvasInfo.reset();
                if (maskPending)
                    updateMask();
                break;
        }
        return true;
    }

    public void applyDisplayState(boolean isStrokeWidthGradient) {
        // With the flag set, zoom and rotation are written straight into the fields; otherwise
        // they go through setZoom and rotate.
        for (BrushStroke b : beziers) {
            if (isStrokeWidthGradient) {
                b.zoom   = 100;
                b.rotation = 0;
            } else {
                b.setZoom(100);
                b.rotate(0);
            }
            b.needsRedraw = true;
            // Each stroke is created with this view as its listener, so this cast reaches
            // onBezierChanged, which updates the mask for every stroke.
            BrushStroke.StrokeListener strokeListener = b.listener;
            if (strokeListener != null)
                ((BezierView) strokeListener).onBezierChanged(b);
        }
    }

    // Hides the handles while drawing into the exported bitmap.
    public Bitmap exportBitmap(int displayWidth) {
        // displayWidth acts as a scale factor: a 300x200 view with a factor of 2 gives a 600x400
        // bitmap, and a factor of 0 makes Bitmap.createBitmap throw IllegalArgumentException.
        Rect rect   = new Rect(0, 0, getWidth(), getHeight());
        Bitmap bitmap = Bitmap.createBitmap(
                rect.width() * displayWidth,
                rect.height() * displayWidth,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(displayWidth, displayWidth);
        // The rect starts at (0, 0), so this translation moves nothing.
        canvas.translate(rect.left * -1, rect.top * -1);
        exporting = true;
        // View.draw also paints the background before calling onDraw; exporting is cleared right
        // after, so handles show again on the next screen draw.
        draw(canvas);
        exporting = false;
        return bitmap;
    }

    // Adds a bezier from saved point strings, mapped from the saved bounds to the current ones.
    public void addBezierFromPoints(ArrayList<String> nodeStrings,
                                    RectF   savedOrigBounds,
                                    RectF   currentBounds,
                                    Bundle      styleData) {
        // Both rectangles must pass isValidRect before their widths and heights are used below,
        // the saved ones as divisors.
        if (nodeStrings == null || currentBounds == null
                || !GraphicsUtils.isValidRect(savedOrigBounds)
                || !GraphicsUtils.isValidRect(currentBounds))
            return;

        BrushStroke bezier = addNewBezier();

        if (styleData != null) {
            bezier.style.fromBundle(styleData);
            // index stores the fill alpha and alpha stores the stroke alpha, matching what
            // saveState writes under these keys.
            bezier.index = styleData.getInt("Kzd2");
            bezier.alpha  = styleData.getInt("Qs16");
            String closedValue = styleData.getString("lAc1");
            // Written by GraphicsUtils.boolToString: "1" for true, "" for false.
            bezier.closed = closedValue != null && !closedValue.isEmpty();
        } else {
            // Without a style bundle the stroke goes back to its reset defaults.
            bezier.reset();
        }
        // Example: saved bounds (100, 100, 300, 200) and current bounds (0, 0, 400, 100) give
        // offsets (-100, -100) and scales 2 and 1.
        float xOffset = -savedOrigBounds.left;
        float yOffset = -savedOrigBounds.top;
        float xScale  = currentBounds.width()  / savedOrigBounds.width();
        float yScale  = currentBounds.height() / savedOrigBounds.height();
        bezier.loadPoints(nodeStrings,
                          xOffset,
                          yOffset,
                          currentBounds.left,
                          currentBounds.top,
                          xScale,
                          yScale);

        // The new stroke is appended last, so a reported index refers to the end of the list.
        notifyListener();
    }

    // Returns null when no beziers exist.
    public Bundle saveState(boolean saveStyle) {
        // Layout: key "0", "1" and so on holds six strings per segment in the order c1x, c1y, c2x,
        // c2y, x, y, and "<n>st" holds the style when saveStyle is true; the "BcR2" bounds entry
        // that loadLayers and autoLayout need is not written here.
        if (beziers == null || beziers.isEmpty()) return null;
        Bundle bundle   = new Bundle(beziers.size());
        int    counter = 0;
        for (BrushStroke bezier : beziers) {
            ArrayList<String> pointStrings = new ArrayList<>();
            for (BrushStroke.Segment segment = bezier.nodes.head;
                 segment != null; segment = segment.next) {
                // Example: a stroke with three nodes stores 18 strings.
                pointStrings.addAll(Arrays.asList(
                        String.valueOf(segment.c1x), String.valueOf(segment.c1y),
                        String.valueOf(segment.c2x), String.valueOf(segment.c2y),
                        String.valueOf(segment.x),   String.valueOf(segment.y)));
            }
            if (saveStyle) {
                // The style key shares the counter with the point key, which lets readers find a
                // stroke's style by appending "st".
                String key = counter + "st";
                Bundle styleData  = bezier.style.toBundle();
                styleData.putString("lAc1",
                        GraphicsUtils.boolToString(bezier.closed));
                styleData.putInt("Kzd2", bezier.index);
                styleData.putInt("Qs16", bezier.alpha);
                bundle.putBundle(key, styleData);
            }
            bundle.putStringArrayList(String.valueOf(counter), pointStrings);
            counter++;
        }
        return bundle;
    }

    // Deletes the selected node, reconnecting previous and next segment control points.
    public void deleteSelectedPoint() {
        // Removal is allowed only if a host-attached stroke keeps at least three nodes, and only
        // if either another stroke exists or this stroke has at least two nodes; for example a
        // single attached stroke with two nodes keeps them.
        BrushStroke bezier = getSelectedBezier();
        if (bezier == null)
            return;
        if ((!attachedToLayer || bezier.nodeCount() >= 3) && (beziers.size() >= 2
                || bezier.nodes.size() >= 2)) {
            BrushStroke.NodeList nodes = bezier.nodes;
            BrushStroke.Segment removed = bezier.selected;
            BrushStroke.Segment newSelected = null;
            if (removed != null && !nodes.isEmpty()) {
                BrushStroke.Segment next = removed.next;
                // Selection moves to the following node, or to the previous one when the tail is
                // removed.
                newSelected = next != null ? next : removed.prev;
                if (next != null) {
                    // The following segment takes over the removed segment's first control point
                    next.c1x = removed.c1x;
                    next.c1y = removed.c1y;
                    // The curve now running from prev to next keeps prev's outgoing handle (the
                    // removed node's c1) and next's own incoming handle c2.
                    next.prev = removed.prev;
                } else {
                    nodes.tail = removed.prev;
                }
                BrushStroke.Segment prev = removed.prev;
                if (prev != null) {
                    prev.next = next;
                } else {
                    // Removing the head makes the next node the head.
                    nodes.head = next;
                }
                removed.prev = null;
                removed.next = null;
            }
            bezier.selected = newSelected;
            bezier.pathDirty = true;
            bezier.notifyChanged();

            // A stroke left with no nodes is removed and the last remaining stroke is selected.
            if (bezier.nodes.isEmpty()) {
                beziers.remove(bezier);
                if (!beziers.isEmpty())
                    selectOnly(beziers.get(beziers.size() - 1));
                notifyListener();
                invalidate();
            }
        }
        // The listener hears of the node state even when nothing was deleted.
        notifySelection();
    }

    // Resets rotation and visibility, then defers autoLayout to next frame.
    public void restoreLater() {
        // autoLayout reads getWidth and getHeight, so it is posted to the message queue rather
        // than run now.
        rotation = 0f;
        rotationPivot.set(0f, 0f);
        setVisibility(View.VISIBLE);
        post(new Runnable() {
            @Override
            public void run() {
                autoLayout(true);
            }
        });
    }

    // Pushes all bezier paths back to the attached shape or text layer as a clip mask.
    public final void updateMask() {
        // Each host gets its own list, but the lists share the same Path objects.
        if (shape != null) shape.setBezierMaskPath(getAllPaths());
        if (textLayer   != null)   textLayer.setBezierMaskPath(getAllPaths());
        maskPending = false;
    }

    // Reports the selected bezier's index and redraws.
    public void notifyListener() {
        // Reports the first selected stroke; the view redraws whether or not a listener or
        // selection exists.
        BrushStroke bezier = getSelectedBezier();
        if (listener != null && bezier != null)
            listener.onSelectionChanged(beziers.indexOf(bezier));
        invalidate();
    }

    // While dragging, the mask update is deferred until the touch ends.
    public void onBezierChanged(BrushStroke stroke) {
        // The stroke argument is not used, because the mask is always rebuilt from all strokes.
        invalidate();
        if (moving) maskPending = true;
        else updateMask();
    }

    public void deleteCurrent() {
        // The last remaining stroke cannot be deleted this way.
        if (beziers.size() >= 2) {
            BrushStroke selected = getSelectedBezier();
            if (selected != null) {
                int currentIndex = beziers.indexOf(selected);
                if (currentIndex != -1) {
                    // The previous stroke gets the selection, or the next one when the first
                    // stroke is deleted; for example, deleting index 0 of three moves the
                    // selection to index 1, which becomes index 0 once the stroke is removed.
                    int newSelectedIndex = currentIndex - 1;
                    if (newSelectedIndex < 0)
                        newSelectedIndex = Math.min(beziers.size() - 1, currentIndex + 1);
                    // The neighbour is chosen and selected before the removal, so the index
                    // computed above still points at it.
                    beziers.get(newSelectedIndex).selectTail();
                    beziers.remove(currentIndex);
                    notifyListener();
                    updateMask();
                }
            }
        }
    }

    public void notifySelection() {
        BrushStroke bezier = getSelectedBezier();
        if (listener != null && bezier != null) {
            // tailSelected is true when the selected node is the stroke's tail, which is also true
            // when no node is selected and the list is empty.
            listener.onNodeStateChanged(
                    bezier.nodeCount(),
                    bezier.selected == bezier.nodes.tail,
                    bezier.closed,
                    mode == Mode.moveB);
        }
    }

    private BrushStroke getSelectedBezier() {
        // Returns the first stroke with a selected node, or null.
        return findSelected(null);
    }

    @Override
    public void setZoom(float zoomLevel) {
        // Zoom changes the hit radius and the size of the handles, so the view redraws.
        zoom = zoomLevel;
        invalidate();
    }

    public final BrushStroke findSelected(BezierView.BezierAction action) {
        BrushStroke result = null;
        for (BrushStroke bezier : beziers) {
            if (bezier.selected != null) {
                result = bezier;
                break;
            }
        }
        // Runs the action only on the first selected stroke, and does nothing when none is
        // selected.
        if (result != null && action != null)
            action.apply(result);
        return result;
    }

    public void duplicateSelected() {
        BrushStroke selectedBezier = getSelectedBezier();
        if (selectedBezier == null)
            return;
        // Every coordinate of the copy, handles included, is shifted by two steps along both axes.
        float offset = offsetStep * 2f;
        BrushStroke duplicate     = new BrushStroke(this);
        BrushStroke.NodeList duplicateList = selectedBezier.new NodeList();
        duplicate.nodes                   = duplicateList;
        BrushStroke.NodeList originalList = selectedBezier.nodes;

        if (!originalList.isEmpty()) {
            BrushStroke.Segment segment = originalList.head;
            while (segment != null) {
                BrushStroke.Segment newSegment = duplicate.new Segment(
                        segment.c1x + offset, segment.c1y + offset,
                        segment.c2x + offset, segment.c2y + offset,
                        segment.x   + offset, segment.y   + offset);
                duplicateList.appendNode(newSegment);
                segment = segment.next;
            }
        }
        duplicate.pathDirty = true;
        duplicate.closed    = selectedBezier.closed;
        // The colour objects are copied, so editing the duplicate's gradient leaves the original
        // unchanged.
        BrushSettings newStyle = selectedBezier.style;
        BrushSettings bs        = duplicate.style = new BrushSettings(
                newStyle.strokeWidth,
                newStyle.opacity,
                newStyle.primaryColor != null ? newStyle.primaryColor.copy() : null,
                newStyle.shadowX,
                newStyle.shadowY,
                newStyle.secondaryColor != null ? newStyle.secondaryColor.copy() : null,
                newStyle.hardness,
                newStyle.cap);
        duplicate.index = selectedBezier.index;
        duplicate.alpha = selectedBezier.alpha;
        // The duplicate is not yet in the list, so this lookup returns the original, which is
        // deselected before the duplicate takes the selection; only one stroke then stays
        // selected.
        getSelectedBezier().selected = null;
        duplicate.selectTail();
        beziers.add(duplicate);
        duplicate.notifyChanged();
        notifyListener();
    }

    public interface BezierAction {
        void apply(BrushStroke bezier);
    }

    public final BrushStroke addNewBezier() {
        // Existing selections are cleared, and the new stroke, whose listener is this view, goes
        // at the end of the list.
        for (BrushStroke b : beziers)
            b.selected = null;
        BrushStroke b = new BrushStroke(this);
        beziers.add(b);
        return b;
    }

    public void selectOnly(BrushStroke selectedBezier) {
        // The chosen stroke gets its tail selected; if it is not in the list, every stroke ends up
        // deselected.
        for (BrushStroke bezier : beziers) {
            if (bezier != selectedBezier) {
                bezier.selected = null;
            } else {
                bezier.selectTail();
            }
        }
    }

    /** Creates a default curve within the bounds, shifted up for each further default. */
    public void createDefaultBezier(RectF bounds) {
        if (bounds == null)
            return;
        BrushStroke b = addNewBezier();
        b.reset();
        // The first default uses no offset; later ones move both top and bottom up by one more
        // step each, so the height stays the same.
        float offset = defaultCount++ * offsetStep;
        b.nodes.clear();

        float left   = bounds.left;
        float top    = bounds.top    - offset;
        float right  = bounds.right;
        float bottom = bounds.bottom - offset;
        float w      = right  - left;
        float h      = bottom - top;

        // Example with bounds (0, 0, 100, 100): nodes at (0, 100), (50, 50), (100, 100) and (50,
        // 110), and the last curve bulges down through handles (100, 130) and (80, 110).
        b.nodes.append(left,  bottom);
        b.nodes.appendNode(b.new Segment(
                left,          top + h * 0.7f,
                left + w * 0.2f, top + h * 0.5f,
                (left + right) * 0.5f, (top + bottom) * 0.5f));
        b.nodes.appendNode(b.new Segment(
                left + w * 0.8f, top + h * 0.5f,
                right,         top + h * 0.7f,
                right,         bottom));
        b.nodes.appendNode(b.new Segment(
                right,             top + h * 1.3f,
                left + w * 0.8f, (bottom * 11f - top) * 0.1f,
                (left + right) * 0.5f, (bottom * 11f - top) * 0.1f));
        // Unlike selectOnly, the head is selected here, not the tail.
        b.selected = b.nodes.head;
        b.pathDirty = true;
        b.notifyChanged();
        notifyListener();
    }

    @Override
    public void setCurrMode(Mode mode) {
        // Only the field and the node-state callback change; listener.onModeChanged is not called.
        this.mode = mode;
        notifySelection();
        invalidate();
    }

    @Override
    public void setStrokeWidth(final int width) {
        findSelected(new BezierAction() {
            @Override
            public void apply(final BrushStroke bezier) {
                // hardness is the stroke width used for the outline and for the gradient bounds
                // margin, hence needsRedraw.
                bezier.style.hardness = width;
                bezier.needsRedraw   = true;
                invalidate();
            }
        });
    }

    @Override
    public void setFillOpacity(final int opacity) {
        findSelected(new BezierAction() {
            @Override
            public void apply(final BrushStroke bezier) {
                // index is applied in onDraw as the fill paint's alpha.
                bezier.index = opacity;
                invalidate();
            }
        });
    }

    @Override
    public void setStrokeCap(final Paint.Cap cap) {
        findSelected(new BezierAction() {
            @Override
            public void apply(final BrushStroke bezier) {
                bezier.style.cap = cap;
                invalidate();
            }
        });
    }

    @Override
    public void setStrokeOpacity(final int opacity) {
        findSelected(new BezierAction() {
            @Override
            public void apply(final BrushStroke bezier) {
                // alpha is applied in onDraw as the outline paint's alpha.
                bezier.alpha = opacity;
                invalidate();
            }
        });
    }

    public void setListener(BezierListener listener) {
        this.listener = listener;
    }

    /**
     * Restores the saved beziers of the saved host when asked to and possible;
     * otherwise places a new two-node bezier at the first spot, stepping from the
     * view's centre, where no existing bezier already holds both of its nodes.
     */
    public void autoLayout(boolean frozenOnly) {
        // The restore path uses the container size from canvasInfo as the target bounds and,
        // unlike loadLayers, passes each stroke's saved style bundle along.
        if (frozenOnly && savedHost != null && savedHost.bezierShapeData != null) {
            RectF current_F  = new RectF(0f, 0f,
                    TattooMainActivity.canvasInfo.getContainerWidth(),
                    TattooMainActivity.canvasInfo.getContainerHeight());
            Bundle ld = savedHost.bezierShapeData;
            if (ld != null
                    && ld.getStringArrayList("BcR2") != null
                    && ld.size() >= 2) {
                RectF orig2     = GraphicsUtils.rectFromStrings(
                        ld.getStringArrayList("BcR2"));
                for (String key : ld.keySet()) {
                    if (!"BcR2".equals(key) && !key.endsWith("st")) {
                        addBezierFromPoints(
                                ld.getStringArrayList(key), orig2, current_F,
                                ld.getBundle(key + "st"));
                    }
                }
                if (!beziers.isEmpty()) selectOnly(beziers.get(0));
                // Listeners are told of dragP mode, but this view's own mode field is left as it
                // was.
                if (listener != null) listener.onModeChanged(Mode.dragP);
                notifyListener();
                return;
            }
        }

        float cx = getWidth()  * 0.5f;
        float cy = getHeight() * 0.5f;
        PointF center = new PointF(cx, cy);
        // The radius handed to makeHandles is the full view width.
        float radius      = getWidth();
        boolean clear   = false;
        int     attempts = 0;

        // The search stops after 100 tries and then uses the last centre tried even if it still
        // collides.
        while (attempts++ < 100 && !clear) {
            clear = true;
            for (BrushStroke bezier : beziers) {
                BrushStroke.Segment[] handles = bezier.makeHandles(center, radius);
                if (bezier.nodes.contains(handles[0])
                        && bezier.nodes.contains(handles[1])) {
                    clear = false;
                    // Example: width 1000, height 800 and offsetStep 10 move the centre from (500,
                    // 400) to (510, 430), wrapping around at the view's edges.
                    center.set(
                            (center.x + offsetStep) % getWidth(),
                            (center.y + offsetStep * 3) % getHeight());
                    break;
                }
            }
        }

        // The placed stroke is open with exactly two nodes and its tail selected.
        BrushStroke bezier = addNewBezier();
        BrushStroke.Segment[] handles = bezier.makeHandles(center, radius);
        bezier.nodes.clear();
        bezier.nodes.appendNode(handles[0]);
        bezier.nodes.appendNode(handles[1]);
        bezier.selected = bezier.nodes.tail;
        bezier.closed   = false;
        bezier.pathDirty = true;
        bezier.notifyChanged();
        notifyListener();
    }
}
