package app.editor.core;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

/**
 * Opens the camera for a background photo. The photo goes to the activity's cameraFile, and the
 * result comes back to onActivityResult with request code 16.
 */
public class CameraRunnable implements Runnable {
    public final TattooMainActivity activity;

    public CameraRunnable(TattooMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int message;
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            File file = activity.createCameraFile();
            if (file != null) {
                Uri uri = FileProvider.getUriForFile(activity, "jalteno.tattoomaker.fonttattoodesign.provider", file);
                intent.addFlags(524288);
                intent.putExtra("output", uri);
                intent.addFlags(1);
                if (Build.VERSION.SDK_INT <= 21) {
                    intent.setClipData(ClipData.newRawUri("", uri));
                    intent.addFlags(3);
                }
                activity.startActivityForResult(intent, 16);
                return;
            }
            message = R.string.error_get_image;
        } else {
            message = R.string.error_get_camera;
        }
        Toast.makeText(activity, activity.getString(message), Toast.LENGTH_SHORT).show();
    }
}
