/*
 * Hands the preview capture to the main thread and then notifies the activity.
 */
package app.dialog.tattoo;

import android.os.AsyncTask;

import jalteno.fonttattoo.tattoodesign.activity.TattooBodyPreviewActivity;

public class BodyPreviewSaveTask extends AsyncTask<Void, Void, Void> {
    public final TattooBodyPreviewActivity activity;

    public BodyPreviewSaveTask(TattooBodyPreviewActivity tattooBodyPreviewActivity) {
        this.activity = tattooBodyPreviewActivity;
    }

    @Override
    public Void doInBackground(Void... voidArr) {
        // Views must be drawn on the main thread, so the worker only posts
        // BodyImageCaptureRunnable and returns without waiting for it.
        this.activity.runOnUiThread(new BodyImageCaptureRunnable(this.activity));
        return null;
    }

    @Override
    public void onPostExecute(Void voidR) {
        super.onPostExecute(voidR);
        // Runs on the main thread after doInBackground has returned.
        this.activity.onImageSaved();
    }
}
