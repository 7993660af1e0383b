/*
 * Dismisses the ideas snackbar on its OK action, reaching it through the download task's activity.
 */
package app.dialog.tattoo;

import android.view.View;

public class IdeasSnackbarClickListener implements View.OnClickListener {
    public final IdeasImageDownloadTask downloadTask;

    public IdeasSnackbarClickListener(IdeasImageDownloadTask ideasImageDownloadTask) {
        this.downloadTask = ideasImageDownloadTask;
    }

    @Override
    public void onClick(View view) {
        this.downloadTask.activity.snackbar.dismiss();
    }
}
