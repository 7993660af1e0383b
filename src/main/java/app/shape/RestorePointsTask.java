/*
 * Puts saved arrow end points back into an ArrowView once it is laid out. Each stored fraction is
 * multiplied by the width or height that attach passed in. The task then marks all paths dirty and
 * shows the view.
 */
package app.shape;

import android.view.View;

import java.util.ArrayList;

public class RestorePointsTask implements Runnable {
    public final ArrowView view;
    public final int width;
    public final int height;
    public final ArrayList points;

    public RestorePointsTask(ArrowView view, int width, int height, ArrayList points) {
        this.view = view;
        this.width = width;
        this.height = height;
        this.points = points;
    }

    @Override
    public void run() {
        // Points are stored relative to the canvas size
        if (points != null && points.size() == 4) {
            // A parse failure skips the rest of the block; if only the end fails, the start is
            // already set.
            try {
                view.startPoint.set(Float.parseFloat((String) points.get(0)) * width,
                        Float.parseFloat((String) points.get(1)) * height);
                view.endPoint.set(Float.parseFloat((String) points.get(2)) * width,
                        Float.parseFloat((String) points.get(3)) * height);
            } catch (Exception ignored) {
            }
        }
        // Runs even when points are missing or invalid, so the view is always shown with its
        // current points.
        view.needsBodyUpdate = true;
        view.needsStartUpdate = true;
        view.needsEndUpdate = true;
        view.invalidate();
        view.setVisibility(View.VISIBLE);
    }
}
