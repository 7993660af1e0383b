/*
 * Holds an ordered list of PathLayer entries. The Bundle constructor rebuilds one layer per
 * top-level key, reading a nested bundle for the PathRecorder, a rectangle from strings, a scale
 * parsed from a string, an index and a copied flag.
 */
package app.shape;

import android.os.Bundle;

import app.tattoo.ui.GraphicsUtils;

import java.util.ArrayList;
import java.util.List;

public class ShapeStack {
    public List<PathLayer> shapes;

    public ShapeStack() {
        shapes = new ArrayList<>();
    }

    public ShapeStack(Bundle bundle) {
        shapes = new ArrayList<>();
        shapes.clear();
        for (String key : bundle.keySet()) {
            Bundle layer = bundle.getBundle(key);
            Bundle b = (layer != null) ? layer.getBundle("PtD") : null;
            PathLayer shape = new PathLayer(new PathRecorder(b), GraphicsUtils.rectFromStrings(layer.getStringArrayList("Ea")));
            shape.scale = Float.valueOf(layer.getString("Ew"));
            shape.index = layer.getInt("Eb");
            shape.copied = layer.getBoolean("Ef");
            shapes.add(shape);
        }
    }

    public int getCount() {
        return shapes.size();
    }

    public PathLayer getLast() {
        // Needs at least one shape; on an empty list `get(-1)` throws IndexOutOfBoundsException.
        return shapes.get(shapes.size() - 1);
    }
}
