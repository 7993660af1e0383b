/*
 * Pairs a PathRecorder with a scale, bounds, an index and copied and dirty flags. The first
 * constructor starts with an empty recorder. The second copies another recorder's commands and
 * fill type and rebuilds its Path from them.
 */
package app.shape;

import android.graphics.RectF;

public class PathLayer {

    public PathLayer(float scale, boolean copied, int index, RectF rectF) {
        // These defaults are written first and then replaced by the parameters below.
        this.scale = 1.0f;
        this.path = new PathRecorder();
        this.copied = false;
        this.bounds = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        this.dirty = false;
        this.index = 0;
        this.scale = scale;
        this.copied = copied;
        this.index = index;
        // RectF.set copies the four values, so later changes to rectF do not move these bounds.
        this.bounds.set(rectF);
    }

    public PathLayer(PathRecorder pathRecorder, RectF rectF) {
        this.scale = 1.0f;
        this.copied = false;
        this.bounds = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        this.dirty = false;
        this.index = 0;
        this.path = new PathRecorder();
        this.copied = true;
        this.path.fillType = pathRecorder.fillType;
        // copyCommands gives each command its own copy, so edits to this layer's commands leave
        // the source recorder alone. refresh(false) then rebuilds the Path from the copied
        // commands.
        this.path.commands = pathRecorder.copyCommands();
        this.path.refresh(false);
        this.bounds.set(rectF);
    }

    public float scale;
    public PathRecorder path;
    public boolean copied;
    public RectF bounds;
    public boolean dirty;
    public int index;
}
