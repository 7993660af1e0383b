/*
 * View click handler on the body preview: a non-empty savedPath means the image was saved before,
 * so handleSavedImage runs; an empty one starts a fresh BodyPreviewSaveTask.
 */
package app.dialog.tattoo;

import android.view.View;

import jalteno.fonttattoo.tattoodesign.activity.TattooBodyPreviewActivity;

public final class BodyPreviewDownloadListener implements View.OnClickListener {
    public final TattooBodyPreviewActivity activity;

    @Override
    public final void onClick(View it) {
        // savedPath must be non-null when this runs.
        if (!this.activity.savedPath.equalsIgnoreCase("")) {
            this.activity.handleSavedImage();
        } else {
            BodyPreviewSaveTask saveTask = new BodyPreviewSaveTask(this.activity);
            saveTask.execute();
        }
    }

    public BodyPreviewDownloadListener(TattooBodyPreviewActivity activity) {
        this.activity = activity;
    }
}
