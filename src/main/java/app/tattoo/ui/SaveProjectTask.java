/*
 * Writes a project to storage, then exports the final image. run() writes the project file
 * directly. If that succeeds, it posts thumbnail creation to the main thread; if it fails, it
 * deletes the project folder. In both cases it then posts a completion step that reports any
 * failure, hides the theme browsing controls, refreshes the canvas and starts a SaveImageTask. The
 * constructor only stores the values later passed to writeProjectFile and SaveImageTask.
 */
package app.tattoo.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.threading.ThreadHelper;
import jalteno.fonttattoo.tattoodesign.TattooStorageUtils;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class SaveProjectTask implements ThreadHelper.BackgroundTask {
    public final TattooMainActivity activity;
    public final Bundle savedState;
    public final String projectName;
    public final File projectDir;
    public final int width;
    public final int height;
    public final Bitmap.CompressFormat compressFormat;
    public final SaveDialog callback;
    public final boolean reloadAfter;
    public final String storageKey;

    @Override
    public void run() {
        // saved becomes true only if writeProjectFile returns without throwing.
        boolean saved = false;
        try {
            // Any exception, not only an I/O one, counts as a failed save. It is swallowed and
            // shows up only as the error toast below.
            this.activity.writeProjectFile(this.savedState, this.projectName);
            saved = true;
        } catch (Exception unused) {
        }
        // The thumbnail is only stored when the project file was written; otherwise the folder is removed.
        if (saved) ThreadHelper.runOnMainThread(new ThreadHelper.MainThreadTask() {
            @Override
            public void run() {
                // invalidate queues a redraw of the canvas before the thumbnail bitmap is taken.
                SaveProjectTask.this.activity.canvasView.invalidate();
                Bitmap preview = SaveProjectTask.this.activity.createThumbnail();
                // The thumbnail goes to a file named thumb in the project's folder under "Project
                // Save". It is always written as JPEG at quality 100, whatever compressFormat
                // holds. try-with-resources closes the stream even if compress fails, and an
                // IOException is only printed.
                try (FileOutputStream out = new FileOutputStream(new File(new File(TattooStorageUtils.storeToPackage(SaveProjectTask.this.activity, "Project Save") + "/" + SaveProjectTask.this.projectName), "thumb"))) {
                    preview.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        });
        if (!saved) {
            // Deleting the folder after a failed write removes the partly written project.
            TattooMainActivity.deleteRecursive(this.projectDir);
        }
        // A final copy is needed because the anonymous task cannot capture saved, which is
        // reassigned.
        final boolean success = saved;
        // This step runs whether or not the save succeeded, so the image export below starts in
        // both cases.
        ThreadHelper.runOnMainThread(new ThreadHelper.MainThreadTask() {
            @Override
            public void run() {
                if (SaveProjectTask.this.activity.getApplicationContext() != null) {
                    if (!success) {
                        Toast.makeText(SaveProjectTask.this.activity.getApplicationContext(), SaveProjectTask.this.activity.getString(R.string.error_saving), Toast.LENGTH_SHORT).show();
                    }
                    SaveProjectTask.this.activity.hideThemeBrowseControls();
                    // Posting to workingArea runs the refresh on the UI thread after any view work
                    // already queued. The 1000 ms Handler delay then keeps the refresh and the
                    // export apart.
                    SaveProjectTask.this.activity.workingArea.post(new Runnable() {
                        @Override
                        public void run() {
                            SaveProjectTask.this.activity.canvasView.refreshCanvas();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // SaveImageTask is an inner class of the activity, hence the
                                    // activity.new form. It receives the stored width, height,
                                    // format, callback, reload flag and storage key unchanged.
                                    final TattooMainActivity.SaveImageTask saveTask = SaveProjectTask.this.activity.new SaveImageTask(SaveProjectTask.this.width, SaveProjectTask.this.height, SaveProjectTask.this.compressFormat, SaveProjectTask.this.callback, SaveProjectTask.this.reloadAfter, SaveProjectTask.this.storageKey);
                                    saveTask.execute();
                                }
                            }, 1000);
                        }
                    });
                }
            }
        });
    }

    public SaveProjectTask(TattooMainActivity tattooMainActivity, final Bundle bundle, final String projectName, File projectDir, final int width, final int height, final Bitmap.CompressFormat compressFormat, final SaveDialog saveDialog, final boolean reloadAfter, final String storageKey) {
        this.activity = tattooMainActivity;
        this.savedState = bundle;
        this.projectName = projectName;
        this.projectDir = projectDir;
        this.width = width;
        this.height = height;
        this.compressFormat = compressFormat;
        this.callback = saveDialog;
        this.reloadAfter = reloadAfter;
        this.storageKey = storageKey;
    }
}
