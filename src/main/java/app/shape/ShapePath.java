/*
 * Describes a parametric shape and rebuilds an Android Path for it inside a given rectangle. The
 * type chooses a width:height ratio (`updateRatios`) and default rendering flags (`resetFlags`).
 * `buildPath` can shrink the bounds to that ratio, then draws either straight into the clip
 * rectangle or at the origin in w×h units and offsets the result. One Path instance is reused, so
 * the Path returned by `buildPath` is overwritten by the next `buildPath` or `setType` call.
 */
package app.shape;

import android.graphics.Path;
import android.graphics.RectF;

public class ShapePath {
    /**
     * `roundness` is a percentage used only by `rect`. The ratios matter only when `keepAspect` is
     * set.
     */
    public int roundness = 0, widthRatio = 1, heightRatio = 1;
    public ShapeFlags flags;
    public ShapeType type = ShapeType.rect;
    public boolean keepAspect = false;
    /**
     * Reused for every build; callers that keep a result across builds must copy it.
     */
    public Path path;

    public ShapePath(final ShapeType type, boolean keepAspect) {
        this.flags = new ShapeFlags();
        this.path = new Path();
        this.type = type;
        this.keepAspect = keepAspect;
        updateRatios();
        resetFlags();
    }

    /**
     * Assigns only the flags listed for each type, so any other flags keep their previous values.
     * For oval, arc and arrow the final values are `dashed` and `filled` true and the rest false.
     * The lightning group sets only `drawOuter`, `fillMain` and `drawInner` false. No branch
     * touches the handle flags.
     */
    public final void resetFlags() {
        switch (type) {
            case oval:
            case arc:
            case arrow:
                flags.fillMain = false;
                flags.clipEdges = false;
                flags.drawInner = false;
                flags.drawOuter = false;
                flags.closed = false;
                flags.filled = false;
                flags.dashed = false;
                flags.stroked = false;
                flags.dashed = true;
                flags.filled = true;
                break;
            case lightning:
            case diamond:
            case pent:
            case hex:
            case bubble1:
                flags.drawOuter = false;
                flags.fillMain = false;
                flags.drawInner = false;
                break;
            default:
                flags.clipEdges = true;
                flags.closed = true;
                flags.stroked = true;
                flags.fillMain = false;
                flags.drawInner = false;
                flags.drawOuter = false;
                flags.filled = false;
                flags.dashed = false;
                break;
        }
    }

    /**
     * Types not listed stay 1:1. For example, `arrow` is 26:5 (wide) and `varrow` is 5:26 (tall).
     */
    public final void updateRatios() {
        widthRatio = 1;
        heightRatio = 1;
        switch (type) {
            case varrow:
                widthRatio = 5;
                heightRatio = 26;
                break;
            case arrow:
            case darrow:
                widthRatio = 26;
                heightRatio = 5;
                break;
            case bubble1:
                widthRatio = 9;
                heightRatio = 7;
                break;
            case bubble2:
                widthRatio = 19;
                heightRatio = 17;
                break;
            case post:
            case cpost:
                widthRatio = 3;
                heightRatio = 1;
                break;
            case arc:
                widthRatio = 2;
                heightRatio = 1;
                break;
        }
    }

    /**
     * Setting every render flag true before `resetFlags` discards earlier edits, so flags that a
     * type's branch leaves alone end up true, as on a fresh ShapeFlags. Resetting the path leaves
     * it empty until the next `buildPath`.
     */
    public void setType(ShapeType type) {
        this.type = type;
        updateRatios();
        flags.fillMain = true;
        flags.clipEdges = true;
        flags.drawInner = true;
        flags.drawOuter = true;
        flags.closed = true;
        flags.filled = true;
        flags.dashed = true;
        flags.stroked = true;
        resetFlags();
        path.reset();
    }

    public Path buildPath(RectF bounds) {
        path.reset();

        RectF clip = bounds;
        if (keepAspect) {
            // Finds the largest scale at which the ratio fits the bounds, then centers the result.
            // For an arrow in 300×100: 300/26≈11.54 and 100/5=20, so s≈11.54, giving a 300×57.7
            // clip shifted down about 21.15.
            float s = Math.min(bounds.width() / widthRatio, bounds.height() / heightRatio);
            clip = new RectF(0, 0, s * widthRatio, s * heightRatio);
            clip.offset(bounds.centerX() - clip.centerX(), bounds.centerY() - clip.centerY());
        }

        float w = clip.width(), h = clip.height();
        // shapes built at the origin are moved into the clip rectangle afterwards
        boolean shift = true;
        switch (type) {
            case rect:
                // Maps roundness 0–100 to a corner radius from 0 up to half the longer side. For
                // example, 200×100 at roundness 50 gives 50.
                float radius = roundness / 100f * Math.max(clip.width(), clip.height()) * 0.5f;
                path.addRoundRect(clip, radius, radius, Path.Direction.CW);
                shift = false;
                break;
            case oval:
                path.addOval(clip, Path.Direction.CW);
                shift = false;
                break;
            case arc:
                // The oval is twice the clip's height, so its upper half (start 180°, sweep 180°)
                // exactly fills the clip, which matches the 2:1 ratio.
                path.addArc(new RectF(clip.left, clip.top, clip.right, clip.top + (clip.height() * 2)), 180, 180);
                shift = false;
                break;
            case arrow:
                // `split` is where the shaft meets the head, and the head is never longer than h
                // or half the width. At w=260, h=50, split is 210; at w=80, h=50, it is 40.
                float split = Math.max(w - h, w / 2);
                path.moveTo(0, h * 0.25f);
                path.lineTo(split, h * 0.25f);
                path.lineTo(split, 0);
                path.lineTo(w, h * 0.5f);
                path.lineTo(split, h);
                path.lineTo(split, h * 0.75f);
                path.lineTo(0, h * 0.75f);
                path.close();
                break;
            case darrow:
                // Each head's length is the smaller of h and 0.375·w, so the two heads never
                // overlap.
                split = Math.min(h, w * 0.375f);
                path.moveTo(0, h * 0.5f);
                path.lineTo(split, 0);
                path.lineTo(split, h * 0.25f);
                path.lineTo(w - split, h * 0.25f);
                path.lineTo(w - split, 0);
                path.lineTo(w, h * 0.5f);
                path.lineTo(w - split, h);
                path.lineTo(w - split, h * 0.75f);
                path.lineTo(split, h * 0.75f);
                path.lineTo(split, h);
                path.close();
                break;
            case varrow:
                //compute the "split" factor
                split = Math.max(h - w, h / 2);
                path.moveTo(w * 0.25f, 0);
                path.lineTo(w * 0.25f, split);
                path.lineTo(0, split);
                path.lineTo(w * 0.50f, h);
                path.lineTo(w, split);
                path.lineTo(w * 0.75f, split);
                path.lineTo(w * 0.75f, 0);
                path.close();
                break;
            case bubble1:
                // The polygon coordinates are fractions of w and h, and `addPolygon` scales them.
                addPolygon(new float[]{0.00f, 1.00f, 1.00f, 0.41f, 0.13f, 0.17f, 0.00f},
                        new float[]{0.00f, 0.00f, 0.80f, 0.80f, 1.00f, 0.80f, 0.80f},
                        w, h, true);
                break;
            case bubble2:
                path.moveTo(w * 0.10f, h * 0.80f);
                path.cubicTo(w * 0.10f, h * 0.73f, w * 0.05f, h * 0.67f, w * 0.03f, h * 0.60f);
                // The control points at -0.02 and -0.04 lie just outside the unit box.
                path.cubicTo(w * -0.02f, h * 0.47f, w * 0.02f, h * 0.30f, w * 0.08f, h * 0.21f);
                path.cubicTo(w * 0.23f, h * 0.00f, w * 0.56f, h * -0.04f, w * 0.73f, h * 0.05f);
                path.cubicTo(w * 0.88f, h * 0.12f, w * 1.00f, h * 0.27f, w * 1.00f, h * 0.47f);
                path.cubicTo(w * 1.00f, h * 0.67f, w * 0.86f, h * 0.83f, w * 0.69f, h * 0.89f);
                path.cubicTo(w * 0.51f, h * 0.95f, w * 0.34f, h * 0.90f, w * 0.23f, h * 0.92f);
                path.cubicTo(w * 0.14f, h * 0.93f, w * 0.09f, h * 0.97f, w * 0.02f, h * 0.99f);
                path.cubicTo(w * 0.04f, h * 0.94f, w * 0.10f, h * 0.86f, w * 0.10f, h * 0.80f);
                break;
            case heart:
                path.moveTo(w * 0.50f, h);
                // The control points at 1.32·w and -0.32·w widen the two lobes symmetrically about
                // w/2.
                path.cubicTo(w * 0.75f, h * 0.875f, w * 1.3199999f, 0, w * 0.75f, 0);
                path.cubicTo(w * 0.625f, 0, w * 0.50f, h * 0.10f, w * 0.50f, h * 0.2f);
                path.cubicTo(w * 0.50f, h * 0.10f, w * 0.375f, 0, w * 0.25f, 0);
                path.cubicTo(w * -0.32f, 0, w * 0.25f, h * 0.875f, w * 0.50f, h);
                path.close();
                break;
            case tri1:
                path.moveTo(w * 0.5f, 0);
                path.lineTo(w, h);
                path.lineTo(0, h);
                path.close();
                break;
            case tri2:
                path.moveTo(0, 0);
                path.lineTo(0, h);
                path.lineTo(w, h);
                path.close();
                break;
            case bubble3:
                // An oval fills the top 66% of the height, and two trailing circles are sized from
                // the width.
                path.addOval(new RectF(0, 0, w, h * 0.66f), Path.Direction.CW);
                path.addCircle(w * 0.75f, h * 0.80f, w * 0.09f, Path.Direction.CW);
                path.addCircle(w * 0.92f, h * 0.92f, w * 0.051f, Path.Direction.CW);
                break;
            case diamond:
                addPolygon(new float[]{0.50f, 1.00f, 0.50f, 0.00f},
                        new float[]{0.00f, 0.50f, 1.00f, 0.50f}, w, h, true);
                break;
            case hex:
                addPolygon(new float[]{0.25f, 0.75f, 1.00f, 0.75f, 0.25f, 0.00f},
                        new float[]{0.00f, 0.00f, 0.50f, 1.00f, 1.00f, 0.50f}, w, h, true);
                break;
            case pent:
                addPolygon(new float[]{0.50f, 1.00f, 0.80f, 0.20f, 0.00f},
                        new float[]{0.00f, 0.38f, 1.00f, 1.00f, 0.38f}, w, h, true);
                break;
            case star:
                addPolygon(new float[]{0.50f, 0.61f, 1.00f, 0.70f, 0.80f, 0.50f, 0.20f, 0.30f, 0.00f, 0.39f},
                        new float[]{0.00f, 0.38f, 0.38f, 0.61f, 1.00f, 0.76f, 1.00f, 0.61f, 0.38f, 0.38f},
                        w, h, true);
                break;
            case oct:
                addPolygon(new float[]{0.30f, 0.70f, 1.00f, 1.00f, 0.70f, 0.30f, 0.00f, 0.00f},
                        new float[]{0.00f, 0.00f, 0.30f, 0.70f, 1.00f, 1.00f, 0.70f, 0.30f},
                        w, h, true);
                break;
            case exit:
                addPolygon(new float[]{0.10f, 0.50f, 0.90f, 1.00f, 0.60f, 1.00f, 0.90f, 0.50f, 0.10f, 0.00f, 0.40f, 0.00f},
                        new float[]{0.00f, 0.40f, 0.00f, 0.10f, 0.50f, 0.90f, 1.00f, 0.60f, 1.00f, 0.90f, 0.50f, 0.10f},
                        w, h, true);
                break;
            case cpost:
                // Choosing d = h/(2w) makes the cap's rectangle h wide, a full semicircle; it is
                // capped at 0.375. For 300×100, d is 1/6 and the cap rectangle is 100×100. The
                // polygon is left open, `addArc` adds the cap from 90° to 270° as its own contour,
                // and `close` closes that contour.
                final float d = Math.min((h / (w * 2)), 0.375f);
                addPolygon(new float[]{d, 1 - d, 1, 1 - d, d},
                        new float[]{0, 0, 0.5f, 1, 1}, w, h, false);
                path.addArc(new RectF(0, 0, w * 2f * d, h), 90, 180);
                path.close();
                break;
            case drop:
                // An open triangle is added first, then the full oval as a separate contour.
                addPolygon(new float[]{1, 1, 0.50f},
                        new float[]{0, 0.5f, 0}, w, h, false);
                path.addOval(new RectF(0, 0, w, h), Path.Direction.CW);
                path.close();
                break;
            case post:
                // Uses the same point depth as `cpost`, but with a straight left edge instead of a
                // round cap.
                final float e = Math.min((h / (w * 2)), 0.375f);
                addPolygon(new float[]{0f, 1f - e, 1f, 1f - e, 0f},
                        new float[]{0f, 0f, 0.5f, 1f, 1f}, w, h, true);
                break;
            case lightning:
                addPolygon(new float[]{0.00f, 0.39f, 0.58f, 0.52f, 0.76f, 0.67f, 1.00f, 0.48f, 0.57f, 0.24f, 0.37f, 0.00f},
                        new float[]{0.18f, 0.00f, 0.28f, 0.32f, 0.55f, 0.60f, 1.00f, 0.69f, 0.65f, 0.45f, 0.39f, 0.18f},
                        w, h, true);
                break;
            default:
                path.addRect(clip, Path.Direction.CW);
                shift = false;
                break;
        }

        // Only shapes drawn at the origin need moving; shapes drawn into `clip` already sit in
        // place.
        if (shift) path.offset(clip.left, clip.top);

        return path;
    }

    /**
     * Uses the shorter of the two arrays. Fewer than two points adds nothing. `moveTo` starts a
     * new contour, so each call adds its own outline.
     */
    public final void addPolygon(float[] x, float[] y, float w, float h, boolean close) {
        int count = Math.min(x.length, y.length);
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                if (i == 0)
                    path.moveTo(x[i] * w, y[i] * h);
                else
                    path.lineTo(x[i] * w, y[i] * h);
            }
            if (close) path.close();
        }
    }

    /**
     * Every constant has its own case in `buildPath`, so its default branch is not reached by
     * these values.
     */
    public enum ShapeType {
        rect, oval, arc, arrow, tri1, tri2, star, heart, lightning, diamond, pent, hex,
        bubble1, bubble2, bubble3, darrow, varrow, oct, exit, post, cpost, drop;
    }

    /**
     * An inner class, so each instance belongs to its ShapePath. Every field starts true.
     */
    public class ShapeFlags {
        public boolean drawOuter = true, drawInner = true, clipEdges = true, fillMain = true,
                stroked = true, dashed = true, filled = true, closed = true;
        // Resize handles that ShapeEditView offers; every type shows all eight.
        public boolean topCenter = true, rightCenter = true, bottomCenter = true, leftCenter = true,
                topLeft = true, topRight = true, bottomRight = true, bottomLeft = true;
    }
}
