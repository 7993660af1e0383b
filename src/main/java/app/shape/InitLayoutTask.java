/*
 * Places a newly attached arrow once its ArrowView has a size. It puts start, control and end at
 * offsetPoint of size and origin at 0.4, 0.5 and 0.6, marks all paths dirty, and shows the view
 * that attach had hidden.
 */
package app.shape;

import android.view.View;

import app.tattoo.ui.GraphicsUtils;

public class InitLayoutTask implements Runnable {
    public final ArrowView view;

    public InitLayoutTask(ArrowView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Runs from the queue, after layout, so getWidth and getHeight hold the real size.
        view.size.set(view.getWidth(), view.getHeight());
        view.startPoint.set(GraphicsUtils.offsetPoint(view.size, view.origin, 0.4f));
        view.controlPoint.set(GraphicsUtils.offsetPoint(view.size, view.origin, 0.5f));
        view.endPoint.set(GraphicsUtils.offsetPoint(view.size, view.origin, 0.6f));
        view.needsBodyUpdate = true;
        view.needsStartUpdate = true;
        view.needsEndUpdate = true;
        view.invalidate();
        view.setVisibility(View.VISIBLE);
    }
}
