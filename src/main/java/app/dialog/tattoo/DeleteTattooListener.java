/*
 * Dialog click handler that deletes the previewed tattoo: it removes the image file at imagePath,
 * then the matching folder under "Project Save" in storage, and finally navigates back.
 */
package app.dialog.tattoo;

import android.content.DialogInterface;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import jalteno.fonttattoo.tattoodesign.TattooStorageUtils;
import jalteno.fonttattoo.tattoodesign.activity.TattooPreviewActivity;

public class DeleteTattooListener implements DialogInterface.OnClickListener {
    public final TattooPreviewActivity activity;

    public DeleteTattooListener(TattooPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        File imageFile = new File(activity.imagePath);
        if (imageFile.exists()) {
            imageFile.delete();
        }
        try {
            String storageDir = TattooStorageUtils.getStorageDirectory(activity, "") + "/Project Save/";
            // The folder name is the image file name without its extension, e.g. /x/tattoo_5.png
            // maps to <storage>/Project Save/tattoo_5.
            File fileToDelete = new File(storageDir + FilenameUtils.removeExtension(new File(activity.imagePath).getName()));
            FileUtils.deleteDirectory(fileToDelete);
        } catch (IOException e) {
            e.printStackTrace();
        }
        activity.onBackPressed();
    }
}
