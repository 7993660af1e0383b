/*
 * Renders the body preview frame into a bitmap on the UI thread and writes it as a full-quality
 * JPEG in the BodyImages folder. It then records the path on the activity and shows it in a
 * snackbar. Edit controls are hidden first so they are not drawn into the image. The bitmap,
 * savedPath, savedImagePath and snackbar fields are shared with the activity.
 */
package app.dialog.tattoo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.util.Log;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jalteno.fonttattoo.tattoodesign.TattooStorageUtils;
import jalteno.fonttattoo.tattoodesign.activity.TattooBodyPreviewActivity;
import jalteno.tattoomaker.fonttattoodesign.R;

public class BodyImageCaptureRunnable implements Runnable {
    public final TattooBodyPreviewActivity activity;

    public BodyImageCaptureRunnable(TattooBodyPreviewActivity tattooBodyPreviewActivity) {
        this.activity = tattooBodyPreviewActivity;
    }

    @Override
    public void run() {
        // Nothing in this method shows the edit controls again, so they stay hidden after the
        // capture.
        TattooBodyPreviewActivity.setEditControlsVisible(this.activity, false);
        int width = this.activity.binding.previewFrame.getWidth();
        int height = this.activity.binding.previewFrame.getHeight();
        // EXACTLY specs at the frame's current size make draw() reproduce the on-screen geometry;
        // a zero width or height would make createBitmap throw.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int measureSpec2 = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        this.activity.binding.previewFrame.measure(measureSpec, measureSpec2);
        this.activity.binding.previewFrame.layout(0, 0, this.activity.binding.previewFrame.getMeasuredWidth(), this.activity.binding.previewFrame.getMeasuredHeight());
        this.activity.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(this.activity.bitmap);
        this.activity.binding.previewFrame.draw(canvas);
        // The millisecond timestamp gives each capture its own file name.
        File storeToPackageDirectory = TattooStorageUtils.storeToPackageDirectory(this.activity, "BodyImages", "Tattoo_" + System.currentTimeMillis() + ".jpg");
        try {
            try (OutputStream fileOutputStream = new FileOutputStream(storeToPackageDirectory)) {
                this.activity.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
            }
            // Both path fields are set only after the stream has closed, so a failed write leaves
            // their previous values.
            this.activity.savedPath = this.activity.savedImagePath = storeToPackageDirectory.getAbsolutePath();
            this.activity.snackbar = Snackbar.make(this.activity.binding.previewFrame, storeToPackageDirectory.getAbsolutePath(), Snackbar.LENGTH_INDEFINITE);
            this.activity.snackbar.setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BodyImageCaptureRunnable.this.activity.snackbar.dismiss();
                }
            });
            this.activity.snackbar.setActionTextColor(this.activity.getResources().getColor(R.color.colorAccent));
            this.activity.snackbar.getView().setTranslationY(-this.activity.getResources().getDimension(R.dimen._65sdp));
            this.activity.snackbar.show();
            // Registers the new JPEG with the media store so galleries can list it.
            MediaScannerConnection.scanFile(this.activity, new String[]{this.activity.savedImagePath}, new String[]{"image/jpeg"}, null);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("error", " error :: " + e.getMessage());
        }
    }
}
