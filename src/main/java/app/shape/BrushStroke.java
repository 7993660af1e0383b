/*
 * Keeps an editable cubic Bezier stroke as a doubly linked list of Segment nodes, mirrors it into
 * an Android Path, and draws editing overlays for nodes, handles and direction arrows. Edits such
 * as addPoint, loadPoints and setClosed change the nodes and then call notifyChanged, which either
 * appends only the tail curve or rebuilds the whole path when pathDirty is set, clears the cached
 * pivot and calls the listener as a BezierView. rotate and setZoom transform every point about a
 * pivot that stays cached between calls, because they rebuild the path themselves instead of
 * calling notifyChanged. draw scales radii and line widths down by the view scale and restores
 * them afterwards.
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import app.tattoo.ui.GradientDialog.Gradient;
import app.tattoo.ui.GraphicsUtils;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class BrushStroke {

    public interface StrokeListener {
    }

    /**
     * Two dp rounded to whole pixels, passed into the default BrushSettings built in the
     * constructor.
     */
    public static final int HANDLE_SIZE = GraphicsUtils.dpToPxInt(2);

    /**
     * Both radii are in pixels and are divided by the capped view scale in draw and selectAt, so
     * on-screen size stays steady while zooming.
     */
    public float pointRadius = GraphicsUtils.dpToPx(6);
    public float handleRadius = GraphicsUtils.dpToPx(3);
    /**
     * Node whose handles draw shows; set by addPoint, selectAt and selectTail, and left unchanged
     * when selectAt misses.
     */
    public Segment selected = null;
    public NodeList nodes = new NodeList();
    /**
     * Mirror of nodes, kept in step by notifyChanged and rebuildPath.
     */
    public Path path = new Path();
    public boolean closed = false;
    public int index = 0;
    public int alpha = 255;
    public boolean needsRedraw = true;
    /**
     * Baseline of 100 for the ratio in setZoom; it must stay nonzero for that ratio to be finite.
     */
    public int zoom = 100;
    /**
     * Last absolute angle applied; rotate turns the points only by the difference from it.
     */
    public int rotation = 0;
    /**
     * Centre shared by successive rotate and setZoom calls; notifyChanged sets it to null so the
     * next transform recomputes the centroid from the edited nodes.
     */
    public PointF pivot = null;
    public DragPart dragPart = DragPart.none;
    public Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RectF unitBounds = new RectF(0, 0, 1, 1);
    /**
     * Reused for each arrow in draw, so no new Path is made per node per frame.
     */
    public Path tempPath = new Path();
    /**
     * When true, notifyChanged rebuilds the whole path instead of appending only the tail curve.
     */
    public boolean pathDirty = false;

    public Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint whitePaint;
    public Paint ringPaint;
    public Paint hoverPaint;
    public Paint accentPaint;
    public Paint handleLinePaint;
    public Paint controlLinePaint;

    public StrokeListener listener = null;

    /**
     * A throwaway stroke with a null listener, closed before loading, so notifyChanged rebuilds
     * the path including the closing curve back to the head. No offset and unit scale keep the
     * coordinates as given; a null or empty list leaves the path empty.
     */
    public static Path pathFromList(ArrayList<String> points) {
        BrushStroke b = new BrushStroke(null);
        b.closed = true;
        b.loadPoints(points, 0, 0, 0, 0, 1, 1);
        return b.path;
    }

    public BrushStroke(StrokeListener listener) {
        // Copied from pointPaint before pointPaint is configured below, so whitePaint only
        // inherits the anti-alias flag and gets its own style and colour later.
        whitePaint = new Paint(pointPaint);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hoverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handleLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        controlLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);


        // Defaults that reset later overwrites in part (hardness, shadowY and opacity).
        this.style = new BrushSettings(1,
                Color.argb(0, 255, 255, 255), new Gradient(),
                1,
                Color.parseColor("#212121"), new Gradient(),
                HANDLE_SIZE, Paint.Cap.ROUND);
        this.listener = listener;


        // Translucent black fill for inactive nodes and handles; draw changes its colour briefly
        // for light-style arrows and then sets this value back.
        pointPaint.setColor(Color.argb(100, 0, 0, 0));
        pointPaint.setStrokeWidth(GraphicsUtils.dpToPx(2));
        pointPaint.setStyle(Paint.Style.FILL);

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(GraphicsUtils.dpToPx(4));
        ringPaint.setColor(Color.argb(120, 0, 0, 0));

        whitePaint.setStyle(Paint.Style.FILL);
        whitePaint.setColor(Color.WHITE);

        pointPaint.setStrokeWidth(GraphicsUtils.dpToPx(2));
        whitePaint.setStrokeWidth(GraphicsUtils.dpToPx(2));

        hoverPaint.setColor(Color.argb(200, 0, 0, 0));

        accentPaint.setColor(Color.parseColor("#00bcd4"));

        handleLinePaint.setColor(Color.WHITE);
        handleLinePaint.setStrokeWidth(GraphicsUtils.dpToPx(1) * 1.5f);
        controlLinePaint.setColor(Color.argb(80, 0, 0, 0));
        controlLinePaint.setStrokeWidth(GraphicsUtils.dpToPx(3));

        // shadowPaint gets the same round cap and join but keeps the default FILL style.
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);

            shadowPaint.setStrokeCap(Paint.Cap.ROUND);
            shadowPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Closing forces the head's controls to be recomputed, because the closing curve from tail to
     * head is drawn with them. pathDirty forces a full rebuild; with fewer than two nodes
     * notifyChanged turns closed back off.
     */
    public void setClosed(boolean isClosed) {
        closed = isClosed;
        if (closed) {
            nodes.adjustEnds(true);
        } else {
            index = 0;
        }
        pathDirty = true;
        notifyChanged();
    }

    /**
     * The incremental branch assumes that at most one node was appended at the tail since the last
     * sync; any other edit must set pathDirty first. For example, after addPoint adds a second
     * node, the path already holds moveTo(head), and only one cubicTo to the new tail is added.
     */
    public void notifyChanged() {
        if (nodes.size() < 2) {
            closed = false;
        }

        if (pathDirty) {
            rebuildPath();
        } else if (!nodes.isEmpty()) {
            Segment lastP = nodes.tail;
            if (path.isEmpty()) {
                // The first node only starts the path, because it has no incoming curve.
                path.moveTo(lastP.x, lastP.y);
            } else {
                path.cubicTo(lastP.c1x, lastP.c1y, lastP.c2x, lastP.c2y, lastP.x, lastP.y);
            }
        }

        pathDirty = false;

        // Dropped so a later rotate or setZoom measures the centroid of the edited nodes.
        pivot = null;

        needsRedraw = true;
        if (listener != null) {
            ((BezierView) listener).onBezierChanged(this);
        }
    }

    /**
     * A segment's c1 and c2 belong to the curve arriving at it, so each cubicTo uses the controls
     * of the node it ends on. The head's controls only matter for the closing curve.
     */
    public final void rebuildPath() {
        path.reset();
        if (!nodes.isEmpty()) {
            path.moveTo(nodes.head.x, nodes.head.y);
            Segment currentNode = nodes.head;
            class CurveDrawer {
                void addCurve(Segment seg) {
                    path.cubicTo(seg.c1x, seg.c1y, seg.c2x, seg.c2y, seg.x, seg.y);
                }
            }
            CurveDrawer cd = new CurveDrawer();
            // The head only starts the path; curves run to every following node
            if (currentNode != null) {
                while ((currentNode = currentNode.next) != null) {
                    cd.addCurve(currentNode);
                }
            }

            if (closed) {
                // Without force, this fills the head's controls only if all four are still zero,
                // so user-edited closing handles survive a rebuild.
                nodes.adjustEnds(false);
                path.cubicTo(nodes.head.c1x, nodes.head.c1y, nodes.head.c2x, nodes.head.c2y, nodes.head.x, nodes.head.y);
                path.close();
            }
        }
    }

    public int nodeCount() {
        return nodes.size();
    }

    /**
     * Reads six strings per node in the order c1x, c1y, c2x, c2y, x, y, and maps each coordinate
     * as (value + offset) * scale + translate. For example, x 10 with offsetX 2, scaleX 3 and
     * translateX 5 gives (10+2)*3+5 = 41. A size that is not a multiple of six makes get throw,
     * and text that is not a number makes parseFloat throw. A null or empty list changes nothing
     * and sends no notification.
     */
    public void loadPoints(ArrayList<String> incomingPoints, float offsetX, float offsetY, float translateX, float translateY, float scaleX, float scaleY) {
        if (incomingPoints != null && !incomingPoints.isEmpty()) {
            nodes.clear();
            for (int g = 0; g < incomingPoints.size(); g += 6) {
                nodes.appendNode(
                        new Segment(
                                (Float.parseFloat(incomingPoints.get(g)) + offsetX) * scaleX + translateX,
                                (Float.parseFloat(incomingPoints.get(g + 1)) + offsetY) * scaleY + translateY,
                                (Float.parseFloat(incomingPoints.get(g + 2)) + offsetX) * scaleX + translateX,
                                (Float.parseFloat(incomingPoints.get(g + 3)) + offsetY) * scaleY + translateY,
                                (Float.parseFloat(incomingPoints.get(g + 4)) + offsetX) * scaleX + translateX,
                                (Float.parseFloat(incomingPoints.get(g + 5)) + offsetY) * scaleY + translateY));
            }

            // The list was replaced, so the incremental tail append in notifyChanged would be
            // wrong here.
            pathDirty = true;
            notifyChanged();
        }
    }

    /**
     * A closed stroke refuses new points and returns false. The first point gets all-zero
     * controls.
     */
    public boolean addPoint(PointF point) {
        if (closed) {
            return false;
        }

        if (nodes.tail == null) {
            nodes.append(point.x, point.y);
        } else {
            PointF previousEndPoint = new PointF(nodes.tail.x, nodes.tail.y);
            PointF control1;
            PointF control2;
            float scale;
            // For the second node, both controls are placed from the previous end toward the new
            // point with factors 0.15 and 0.85. Later nodes take control1 from the previous tail's
            // second control and end point with factor 2, and control2 with factor 0.6.
            if (nodes.tail.prev == null) {
                control1 = GraphicsUtils.offsetPointAlong(previousEndPoint, point, 0.15f, 0);
                scale = 0.85f;
            } else {
                control1 = GraphicsUtils.offsetPointAlong(new PointF(nodes.tail.c2x, nodes.tail.c2y), previousEndPoint, 2, 0);
                scale = 0.6f;
            }
            control2 = GraphicsUtils.offsetPointAlong(previousEndPoint, point, scale, 0);
            nodes.appendNode(new Segment(control1.x, control1.y, control2.x, control2.y, point.x, point.y));
        }

        // pathDirty stays false, so notifyChanged appends just this one curve.
        selected = nodes.tail;
        notifyChanged();
        return true;
    }

    /**
     * Result depends on the static canvasInfo held by TattooMainActivity.
     */
    public final float toLocalX(float f) {
        return TattooMainActivity.canvasInfo.snapX(f, true);
    }

    public final float toLocalY(float f) {
        return TattooMainActivity.canvasInfo.snapY(f, true);
    }

    /**
     * Draws only the overlays, not the stroke path. Capping scaleFactor at 3 means handles shrink
     * at most to a third. With scaleFactor 2 in active state, a 6 dp radius becomes 6/2/1.4, about
     * 2.1 dp. The fields are changed in place, so their originals are saved first and restored
     * after the loop.
     */
    public void draw(Canvas canvas, boolean drawReferenceLines, boolean drawActiveState, float scaleFactor) {
        float zoomPivot = Math.min(scaleFactor, 3);
        {
            if (nodes.isEmpty()) {
            } else {
                float originalHandleSize = handleRadius;
                float originalPointSize = pointRadius;
                float originalLineWidth = handleLinePaint.getStrokeWidth();
                float originalControlLineWidth = controlLinePaint.getStrokeWidth();

                handleLinePaint.setStrokeWidth(originalLineWidth / zoomPivot);
                controlLinePaint.setStrokeWidth(originalControlLineWidth / zoomPivot);

                handleRadius = handleRadius / zoomPivot / (drawActiveState ? 1.4f : 1);
                pointRadius = pointRadius / zoomPivot / (drawActiveState ? 1.4f : 1);


                // Handles show only with a selection and more than one node. The incoming handle
                // is the selected node's own c2, which exists when there is a previous node or
                // when the closing curve arrives at the head.
                if (drawReferenceLines && selected != null && nodes.tail != nodes.head) {
                    if (selected.prev != null || closed) {
                        canvas.drawLine(selected.c2x,
                                selected.c2y,
                                selected.x,
                                selected.y,
                                drawActiveState ? handleLinePaint : controlLinePaint);

                        canvas.drawCircle(selected.c2x, selected.c2y, handleRadius,
                                drawActiveState ? whitePaint : pointPaint);
                    }
                    // The outgoing handle is the next node's c1, or for the tail of a closed
                    // stroke the head's c1, which starts the closing curve.
                    if (selected.next != null) {
                        canvas.drawLine(selected.x,
                                selected.y,
                                selected.next.c1x,
                                selected.next.c1y,
                                drawActiveState ? handleLinePaint : controlLinePaint);

                        canvas.drawCircle(selected.next.c1x, selected.next.c1y, handleRadius,
                                !drawActiveState ? pointPaint : whitePaint);
                    } else if (closed) {

                        canvas.drawLine(selected.x,
                                selected.y,
                                nodes.head.c1x,
                                nodes.head.c1y,
                                drawActiveState ? handleLinePaint : controlLinePaint);


                        canvas.drawCircle(nodes.head.c1x, nodes.head.c1y, handleRadius,
                                !drawActiveState ? pointPaint : whitePaint);
                    }
                }

                class Drawer {
                    void drawNode(Segment seg) {
                        Segment upcomingPoint = null;
                        // Arrows only appear in active state with a selection and at least two
                        // nodes; for a closed stroke the tail points toward the head.
                        if (drawActiveState && nodeCount() > 1 && selected != null) {
                            upcomingPoint = seg.next == null ? (closed ? nodes.head : null) : seg.next;
                        }
                        if (upcomingPoint != null) {
                            PointF currentPoint = new PointF(seg.x, seg.y);
                            // The tip comes from element 4 of the curve toward the upcoming node
                            // split at 0.2, then offset from the node by pointRadius * 2.5, so
                            // arrow size follows the scaled radius.
                            PointF endPoint = GraphicsUtils.offsetPointAlong(currentPoint,
                                    GraphicsUtils.splitCurvePoints(currentPoint,
                                            new PointF(upcomingPoint.c1x, upcomingPoint.c1y),
                                            new PointF(upcomingPoint.c2x, upcomingPoint.c2y),
                                            new PointF(upcomingPoint.x, upcomingPoint.y),
                                            0.2f)[4],
                                    0,
                                    pointRadius * 2.5f);

                            // Rotating the tip by plus and minus 90 degrees about the node gives
                            // the two base corners of the triangle.
                            PointF wing1 = GraphicsUtils.rotatePoint(endPoint, currentPoint, 90);
                            PointF wing2 = GraphicsUtils.rotatePoint(endPoint, currentPoint, -90);
                            int styleColor = BrushStroke.this.style.shadowY;
                            // Perceived luminance of the style color
                            boolean isDarkColor = Color.red(styleColor) * 0.299f + Color.green(styleColor) * 0.587f + Color.blue(styleColor) * 0.114f < 186;
                            if (!isDarkColor) {
                                BrushStroke.this.pointPaint.setColor(Color.argb(230, 255, 255, 255));
                            }
                            Path arrowPath = BrushStroke.this.tempPath;
                            if (arrowPath == null) {
                                arrowPath = new Path();
                            }

                            arrowPath.reset();
                            arrowPath.moveTo(wing1.x, wing1.y);
                            arrowPath.lineTo(endPoint.x, endPoint.y);
                            arrowPath.lineTo(wing2.x, wing2.y);
                            arrowPath.close();

                            canvas.drawPath(arrowPath, BrushStroke.this.pointPaint);
                            // Restores the constructor colour so later dots are not drawn in the
                            // arrow's white.
                            BrushStroke.this.pointPaint.setColor(Color.argb(100, 0, 0, 0));
                        }

                        // With nothing selected, node dots are drawn at half size.
                        canvas.drawCircle(seg.x, seg.y,
                                pointRadius * (selected == null ? 0.5f : 1),
                                !drawActiveState ? pointPaint : whitePaint);

                        // The darker hover dot marks only the tail, and only in inactive state
                        // with a selection.
                        if ((drawActiveState) || (nodes.tail != seg || selected == null)) return;
                        canvas.drawCircle(seg.x, seg.y, pointRadius / 1.5f, hoverPaint);
                    }
                }

                Drawer drawer = new Drawer();
                Segment seg = nodes.head;
                while (seg != null) {
                    drawer.drawNode(seg);
                    seg = seg.next;
                }

                handleLinePaint.setStrokeWidth(originalLineWidth);
                controlLinePaint.setStrokeWidth(originalControlLineWidth);

                handleRadius = originalHandleSize;
                pointRadius = originalPointSize;
            }
        }

    }

    /**
     * Builds a sample horizontal curve centred on centerPoint. With centre (100,50) and length
     * 100, the start is (70,50), and the second segment has controls (90,70) and (110,30) and ends
     * at (130,50). The two segments are returned unlinked.
     */
    public final Segment[] makeHandles(PointF centerPoint, float length) {
        PointF endPoint = new PointF(centerPoint.x - 0.3f * length, centerPoint.y);
        PointF innerPoint = new PointF(centerPoint.x + 0.3f * length, centerPoint.y);
        return new Segment[]{new Segment(0, 0, 0, 0, endPoint.x, endPoint.y),
                new Segment(endPoint.x + 0.2f * length, endPoint.y + 0.2f * length, innerPoint.x - 0.2f * length, endPoint.y - 0.2f * length, innerPoint.x, endPoint.y)};
    }

    public BrushSettings style;

    /**
     * Only the change in angle is applied. With rotation 30, rotate(45) turns every control and
     * end point by 15 degrees about the pivot. It does not call notifyChanged, so the pivot stays
     * cached and repeated turns share one centre.
     */
    public void rotate(int angle) {
        int deltaAngle = angle - rotation;
        rotation = angle;

        pivot = pivot == null ? nodes.centroid() : pivot;
        Segment currentSegment = nodes.head;
        while (currentSegment != null) {
            PointF rotatedPoint = GraphicsUtils.rotatePoint(new PointF(currentSegment.c1x, currentSegment.c1y), pivot, deltaAngle);
            currentSegment.c1x = rotatedPoint.x;
            currentSegment.c1y = rotatedPoint.y;

            rotatedPoint = GraphicsUtils.rotatePoint(new PointF(currentSegment.c2x, currentSegment.c2y), pivot, deltaAngle);
            currentSegment.c2x = rotatedPoint.x;
            currentSegment.c2y = rotatedPoint.y;

            rotatedPoint = GraphicsUtils.rotatePoint(new PointF(currentSegment.x, currentSegment.y), pivot, deltaAngle);
            currentSegment.x = rotatedPoint.x;
            currentSegment.y = rotatedPoint.y;

            currentSegment = currentSegment.next;
        }
        rebuildPath();
        if (listener != null) {
            ((BezierView) listener).onBezierChanged(this);
        }
    }

    /**
     * The ratio is relative to the last zoom: 100 to 150 gives 1.5, and then back to 100 gives
     * 100/150. Each control and end point goes through offsetPoint with the pivot and this ratio.
     */
    public void setZoom(int newZoom) {
        float scale = 1.0f * newZoom / zoom;
        zoom = newZoom;

        pivot = pivot == null ? nodes.centroid() : pivot;
        Segment currentSegment = nodes.head;
        while (currentSegment != null) {
            PointF targetPoint = GraphicsUtils.offsetPoint(pivot, new PointF(currentSegment.c1x, currentSegment.c1y), scale);
            currentSegment.c1x = targetPoint.x;
            currentSegment.c1y = targetPoint.y;
            targetPoint = GraphicsUtils.offsetPoint(pivot, new PointF(currentSegment.c2x, currentSegment.c2y), scale);
            currentSegment.c2x = targetPoint.x;
            currentSegment.c2y = targetPoint.y;
            targetPoint = GraphicsUtils.offsetPoint(pivot, new PointF(currentSegment.x, currentSegment.y), scale);
            currentSegment.x = targetPoint.x;
            currentSegment.y = targetPoint.y;

            currentSegment = currentSegment.next;
        }
        rebuildPath();
        if (listener != null) {
            ((BezierView) listener).onBezierChanged(this);
        }
    }

    /**
     * Hit test against a square of half-width 2 * pointRadius / zoomPivot around each end point,
     * checked from the head, so the first match wins. Handles are not tested. With an 18 px radius
     * and scale 2, the square reaches 18 px each way.
     */
    public boolean selectAt(float cx, float cy, float scaleFactor) {
        float zoomPivot = Math.min(scaleFactor, 3);
        Segment currentSegment = nodes.head;
        while (currentSegment != null) {
            {
                if (Math.abs(currentSegment.x - cx) <= pointRadius / zoomPivot * 2 && Math.abs(currentSegment.y - cy) <= pointRadius / zoomPivot * 2) {
                    selected = currentSegment;
                    if (listener != null) {
                        ((BezierView) listener).onBezierChanged(this);
                    } else {
                        return true;
                    }
                    return true;
                }
                currentSegment = currentSegment.next;
            }
        }
        return false;
    }

    public void selectTail() {
        selected = nodes.tail;
    }

    /**
     * Sets style fields and closed without rebuilding the path or notifying; notifyChanged later
     * turns closed off if there are fewer than two nodes. hardness is 1 dp rounded up to whole
     * pixels. It returns this, so calls can be chained.
     */
    public BrushStroke reset() {
        style.hardness = (int) Math.ceil(GraphicsUtils.dpToPx(1));
        style.shadowY = Color.DKGRAY;
        style.opacity = Color.WHITE;
        index = 0;
        alpha = 255;
        closed = true;
        return this;
    }

    public enum DragPart {
        prevP, currP, nextP, whole, none
    }

    /**
     * Doubly linked list through Segment.next and prev; the stroke keeps a single instance.
     */
    public class NodeList {
        public Segment tail = null;
        public Segment head = null;

        public int size() {
            // Walks the list recursively, so the call depth equals the node count.
            return head == null ? 0 : 1 + countFrom(head.next);
        }

        public final int countFrom(Segment currentNode) {
            if (currentNode == null) {
                return 0;
            }
            return 1 + countFrom(currentNode.next);
        }

        public void appendNode(Segment segment) {
            if (isEmpty()) {
                head = segment;
            } else {
                // An appended node becomes the new tail and is linked back to the old tail.
                tail.next = segment;
                segment.prev = tail;
                segment.next = null;
            }
            tail = segment;
        }

        /**
         * Needs at least two nodes, because it reads head.next. The head's c1 is derived from the
         * tail's second control and end point, and its c2 from the second node's c1 and the head
         * point, both with factor 2. These are the controls of the closing curve that leaves the
         * tail and arrives at the head.
         */
        public void adjustEnds(boolean force) {
            if (isEmpty() || head == tail) {
                return;
            }

            if (!force) {
                // Only head controls that are all still zero get recomputed
                float[] controlPoints = new float[]{0, head.c1x, head.c2x, head.c1y, head.c2y};
                float first = controlPoints[0];
                for (int i = 1; i < controlPoints.length; i++) {
                    if (controlPoints[i] != first) {
                        return;
                    }
                }
            }

            PointF newTailControl = GraphicsUtils.offsetPointAlong(
                    new PointF(tail.c2x, tail.c2y),
                    new PointF(tail.x, tail.y), 2, 0);

            PointF newHeadControl = GraphicsUtils.offsetPointAlong(
                    new PointF(head.next.c1x, head.next.c1y),
                    new PointF(head.x, head.y), 2, 0);

            head.c1x = newTailControl.x;
            head.c1y = newTailControl.y;
            head.c2x = newHeadControl.x;
            head.c2y = newHeadControl.y;
        }

        public boolean isEmpty() {
            // Either end being null counts as empty.
            return tail == null || head == null;
        }

        /**
         * Drops only the ends; old nodes keep their links to each other.
         */
        public void clear() {
            tail = null;
            head = null;
        }

        public void append(float x, float y) {
            appendNode(new Segment(0, 0, 0, 0, x, y));
        }

        /**
         * Mean of end points only, with controls ignored. Nodes at (0,0), (4,0) and (2,6) give
         * (2,2). An empty list returns (0,0).
         */
        public PointF centroid() {
            PointF result = new PointF();
            Segment currentNode = head;
            if (currentNode == null) {
                return result;
            }
            float nodeCount = 0;

            while (currentNode != null) {
                result.set(result.x + currentNode.x, result.y + currentNode.y);
                currentNode = currentNode.next;
                nodeCount++;
            }

            result.set(result.x / nodeCount, result.y / nodeCount);
            return result;
        }

        /**
         * Matches on exact equality of all six coordinates, not identity, so a different node with
         * the same coordinates counts as contained.
         */
        public boolean contains(Segment node) {
            Segment targetSegment = head;
            while (targetSegment != null) {
                if (node.c1x == targetSegment.c1x && node.c2x == targetSegment.c2x && node.x == targetSegment.x &&
                        node.c1y == targetSegment.c1y && node.c2y == targetSegment.c2y && node.y == targetSegment.y) {
                    return true;
                }
                targetSegment = targetSegment.next;
            }
            return false;
        }
    }

    /**
     * c1 and c2 are the two controls of the cubic ending at x,y. As an inner class, each Segment
     * needs a BrushStroke instance.
     */
    public class Segment {
        public float c1x;
        public float c1y;
        public float c2x;
        public float c2y;
        public float x;
        public float y;
        public Segment next = null;
        public Segment prev = null;

        /**
         * Arguments map in order: ncx and ncy to c1, pcx and pcy to c2, and nx and ny to the end
         * point.
         */
        public Segment(float ncx, float ncy, float pcx, float pcy, float nx, float ny) {
            c1x = ncx;
            c1y = ncy;
            c2x = pcx;
            c2y = pcy;
            x = nx;
            y = ny;
        }
    }
}
