package app.tattoo.ui;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import jalteno.fonttattoo.tattoodesign.TattooStorageUtils;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

/**
 * Acts on activity.downloadType, ignoring case: "template" and "sticker" cancel their task and
 * clean up later, "bg" deletes at once, and any other kind does nothing.
 */
public class ClearCacheClickListener implements View.OnClickListener {
    public final TattooMainActivity activity;

    @Override
    public void onClick(View view) {
        Handler handler;
        Runnable runnable;
        if (this.activity.downloadType.equalsIgnoreCase("template")) {
            // A folder path is cut back to its part before the first slash, so the whole top
            // folder is removed; for example, "abc/res/x" becomes "abc".
            if (this.activity.pendingFolder.contains("/")) {
                this.activity.pendingFolder = this.activity.pendingFolder.substring(0, this.activity.pendingFolder.indexOf("/"));
            }
            this.activity.templateTask.cancel(false);
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    File storageDirectory  = TattooStorageUtils.getStorageDirectory(ClearCacheClickListener.this.activity, "assets/"+ClearCacheClickListener.this.activity.pendingFolder);
                    File storageDirectory2  = TattooStorageUtils.getStorageDirectory(ClearCacheClickListener.this.activity, "assets1/"+ClearCacheClickListener.this.activity.pendingFolder);
                    // The folder is removed under both assets/ and assets1/. An IOException is
                    // only logged, and the cancel flag and dismissProgressDialog still run.
                    try {
                        FileUtils.deleteDirectory(storageDirectory);
                        FileUtils.deleteDirectory(storageDirectory2);
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    ClearCacheClickListener.this.activity.downloadCancelled = true;
                    TattooMainActivity.dismissProgressDialog(ClearCacheClickListener.this.activity);
                }
            };
        } else {
            // Background files are deleted immediately. No task is cancelled and nothing is
            // posted.
            if (this.activity.downloadType.equalsIgnoreCase("bg")) {
                String path = TattooStorageUtils.getStorageDirectory(this.activity, "") + "/.bg/" + this.activity.downloadedStickerName;
                if (new File(path).exists()) {
                    new File(path).delete();
                }
                return;
            } else if (!this.activity.downloadType.equalsIgnoreCase("sticker")) {
                return;
            } else {
                Log.e("check", "B deleteFileName :: " + this.activity.downloadedStickerName);
                this.activity.stickerTask.cancel(false);
                handler = new Handler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        File file = new File(TattooStorageUtils.getStorageDirectory(ClearCacheClickListener.this.activity, "") + "/.sticker/" + ClearCacheClickListener.this.activity.downloadedStickerName);
                        if (file.exists()) {
                            Log.e("check", "B delete :: " + file.delete());
                        }
                        ClearCacheClickListener.this.activity.downloadCancelled = true;
                        TattooMainActivity.dismissProgressDialog(ClearCacheClickListener.this.activity);
                    }
                };
            }
        }
        // Cleanup runs 500 ms after the task is cancelled, on a Handler bound to the calling
        // thread's looper.
        handler.postDelayed(runnable, 500);
    }

    public ClearCacheClickListener(TattooMainActivity tattooMainActivity) {
        this.activity = tattooMainActivity;
    }
}
