/*
 * Starts an IdeasImageDownloadTask from its worker thread, then tells the activity that the
 * download was queued.
 */
package app.dialog.tattoo;

import android.os.AsyncTask;

import jalteno.fonttattoo.tattoodesign.activity.TattooIdeasPreviewActivity;

public class IdeasLoadTask extends AsyncTask<Void, Void, Void> {
    public final TattooIdeasPreviewActivity activity;

    public IdeasLoadTask(TattooIdeasPreviewActivity tattooIdeasPreviewActivity) {
        this.activity = tattooIdeasPreviewActivity;
    }

    @Override
    public Void doInBackground(Void... voidArr) {
        new IdeasImageDownloadTask(this.activity).execute();
        return null;
    }

    @Override
    public void onPostExecute(Void voidR) {
        super.onPostExecute(voidR);
        // Runs once execute() has returned, which is before the download itself finishes.
        this.activity.onDownloadQueued();
    }
}
