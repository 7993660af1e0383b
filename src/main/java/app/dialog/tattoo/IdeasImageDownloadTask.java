/*
 * Downloads the idea image at the activity's current position and saves it as a full-quality JPEG
 * in BodyImages. The file is named from namePrefix and the item's file name. The worker thread
 * sets bitmap and savedImagePath on the activity. On the main thread, onPostExecute turns the
 * Boolean into a snackbar with the path and a media scan, or into a toast.
 */
package app.dialog.tattoo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import jalteno.fonttattoo.tattoodesign.TattooStorageUtils;
import jalteno.fonttattoo.tattoodesign.activity.TattooIdeasPreviewActivity;
import jalteno.tattoomaker.fonttattoodesign.R;

public class IdeasImageDownloadTask extends AsyncTask<Void, Void, Boolean> {
    public final TattooIdeasPreviewActivity activity;

    public IdeasImageDownloadTask(TattooIdeasPreviewActivity tattooIdeasPreviewActivity) {
        this.activity = tattooIdeasPreviewActivity;
    }

    @Override
    public Boolean doInBackground(Void... voidArr) {
        try {
            // currentPosition must be a valid index into ideasList; the stream closes before the
            // decoded result is checked.
            try (InputStream inputStream = new URL(this.activity.ideasList.get(this.activity.currentPosition).getUrl()).openConnection().getInputStream()) {
                this.activity.bitmap = BitmapFactory.decodeStream(inputStream);
            }
            // decodeStream returns null for data it cannot decode, which fails the task before any
            // file is written.
            if (this.activity.bitmap == null) {
                return false;
            }
            File storeToPackageDirectory = TattooStorageUtils.storeToPackageDirectory(this.activity, "BodyImages", this.activity.namePrefix + "_" + this.activity.ideasList.get(this.activity.currentPosition).getFile() + ".jpg");
            try (OutputStream fileOutputStream = new FileOutputStream(storeToPackageDirectory)) {
                this.activity.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
            }
            // Set only after the JPEG is fully written, so a true result always comes with the new
            // path.
            this.activity.savedImagePath = storeToPackageDirectory.getAbsolutePath();
            return true;
        } catch (IOException e) {
            System.out.println(e);
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean bool) {
        super.onPostExecute(bool);
        if (bool.booleanValue()) {
            this.activity.snackbar = Snackbar.make(this.activity.binding.contentLayout, this.activity.savedImagePath, Snackbar.LENGTH_INDEFINITE);
            // The listener reaches the snackbar through this task's activity field.
            this.activity.snackbar.setAction("OK", new IdeasSnackbarClickListener(this));
            this.activity.snackbar.setActionTextColor(this.activity.getResources().getColor(R.color.colorAccent));
            this.activity.snackbar.getView().setTranslationY(-this.activity.getResources().getDimension(R.dimen._65sdp));
            this.activity.snackbar.show();
            MediaScannerConnection.scanFile(this.activity, new String[]{this.activity.savedImagePath}, new String[]{"image/jpeg"}, null);
            return;
        }
        // Shown for both an undecodable image and an IOException.
        Toast.makeText(this.activity, "Something want wrong", Toast.LENGTH_SHORT).show();
    }
}
