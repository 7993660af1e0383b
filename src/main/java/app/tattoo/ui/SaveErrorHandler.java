/*
 * Runs as a main-thread task after a save fails. It toasts a rendering-problem message, calls
 * setRenderMode(false, 1f), makes the working area visible again, and redraws the background and
 * canvas before logging the error.
 */
package app.tattoo.ui;

import android.util.Log;
import android.view.View;

import app.threading.ThreadHelper;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class SaveErrorHandler implements ThreadHelper.MainThreadTask {
    public final Throwable error;
    public final TattooMainActivity.SaveImageTask parent;

    public SaveErrorHandler(TattooMainActivity.SaveImageTask doSaveJob, Throwable e) {
        this.parent = doSaveJob;
        this.error = e;
    }

    @Override
    public void run() {
        // All UI changes go through the activity of the save task that failed.
        this.parent.activity.showToast(parent.activity.getString(R.string.rendering_problem_dims));
        parent.activity.setRenderMode(false, 1f);
        parent.activity.workingArea.setVisibility(View.VISIBLE);
        parent.activity.refreshBackground();
        parent.activity.canvasView.refreshCanvas();
        // If the error has no message, the concatenation logs the text "null".
        Log.e("finalsave", " error :: " + error.getMessage());
    }
}
