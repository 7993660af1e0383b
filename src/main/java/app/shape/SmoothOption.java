package app.shape;

import android.graphics.PointF;

import app.tattoo.ui.GraphicsUtils;
import app.shape.BrushStroke.Segment;

/**
 * Splits the curve after the selected node at t = 0.5, inserting a node and selecting it.
 */
public class SmoothOption implements BezierView.BezierAction {

    public SmoothOption(BezierView context) {
    }

    @Override
    public void apply(BrushStroke stroke) {
        // Fewer than two nodes means there is no segment to split.
        if (stroke.nodes.size() < 2)           // At least 2 nodes required
            return;

        Segment target = stroke.selected.next;
        if (target == null) {
            // On a closed path, the segment after the last node wraps to nodes.head.
            if (stroke.closed)
                target = stroke.nodes.head;
            else
                return;         // Cannot split last segment on an open path
        }
        if (target == null)
            return;
        PointF p1 = new PointF(stroke.selected.x, stroke.selected.y);
        PointF c1 = new PointF(target.c1x, target.c1y);
        PointF c2 = new PointF(target.c2x, target.c2y);
        PointF p2 = new PointF(target.x, target.y);
        // The target keeps its end point and takes np[3] and np[1] as controls. The new node takes
        // np[0], np[2] and np[4].
        PointF np[] = GraphicsUtils.splitCurvePoints(p1, c1, c2, p2, 0.5f);
        target.c1x = np[3].x;
        target.c1y = np[3].y;
        target.c2x = np[1].x;
        target.c2y = np[1].y;
        p1 = new PointF(np[0].x, np[0].y);
        c1 = new PointF(np[2].x, np[2].y);
        p2 = new PointF(np[4].x, np[4].y);
        Segment newNode = stroke.new Segment(p1.x, p1.y,
                c1.x, c1.y, p2.x, p2.y);
        // The new node takes over selected.next before selected is pointed at it.
        if (stroke.selected.next != null) {
            newNode.next = stroke.selected.next;
            stroke.selected.next.prev = newNode;
        }
        newNode.prev = stroke.selected;
        stroke.selected.next = newNode;
        stroke.selected = newNode;
        if (newNode.next == null) // Added at the end, update the tail by pushing it back one
            stroke.nodes.tail = newNode;

        // The path must be rebuilt before the next draw.
        stroke.pathDirty = true;
        stroke.notifyChanged();
    }
}
