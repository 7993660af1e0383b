package app.dialog.tattoo;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

import jalteno.fonttattoo.tattoodesign.activity.TattooBodyPreviewActivity;
import jalteno.tattoomaker.fonttattoodesign.R;

public class CameraLaunchRunnable implements Runnable {
    public final TattooBodyPreviewActivity.BodyPreviewHolder holder;

    public CameraLaunchRunnable(TattooBodyPreviewActivity.BodyPreviewHolder bodyPreviewHolder) {
        this.holder = bodyPreviewHolder;
    }

    @Override
    public void run() {
        TattooBodyPreviewActivity activity = this.holder.activity;
        launch(activity, activity::createImageFile);
    }

    /** Makes the file that the camera writes its photo to. */
    public interface PhotoFile {
        File make() throws IOException;
    }

    /**
     * Opens the camera with its photo going to the file that photoFile makes, or shows a toast
     * when there is no camera or no file. The result comes back with request code 16.
     */
    public static void launch(Activity activity, PhotoFile photoFile) {
        int i;
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            File file = null;
            try {
                file = photoFile.make();
            } catch (IOException ignored) {
                // Falls through to the error toast below.
            }
            if (file != null) {
                Uri uri = FileProvider.getUriForFile(activity, "jalteno.tattoomaker.fonttattoodesign.provider", file);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                intent.putExtra("output", uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (Build.VERSION.SDK_INT <= 21) {
                    intent.setClipData(ClipData.newRawUri("", uri));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                activity.startActivityForResult(intent, 16);
                return;
            }
            i = R.string.error_get_image;
        } else {
            i = R.string.error_get_camera;
        }
        Toast.makeText(activity, activity.getString(i), Toast.LENGTH_SHORT).show();
    }
}
