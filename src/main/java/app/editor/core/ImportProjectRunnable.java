/*
 * Opens a directory picker. On a choice, it checks for the project file, copies the folder into
 * the app's project store and opens the copy with the activity's loadProject. A folder without
 * data.qc, or an IOException while copying or opening, shows the same import-error toast.
 */
package app.editor.core;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import android.widget.Toast;

import app.filepicker.FilePickerDialog;
import jalteno.fonttattoo.tattoodesign.TattooStorageUtils;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

/**
 * Imports a project: the user picks a folder holding a data.qc, the folder is copied into
 * "Project Save" under its own name and opened.
 */
public class ImportProjectRunnable implements Runnable {
    public final TattooMainActivity activity;

    public ImportProjectRunnable(TattooMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new FilePickerDialog(activity, FilePickerDialog.Mode.DIRECTORY_CHOOSER, null, null, null, new String[]{"qc"},
                R.drawable.file_picker_font, R.drawable.file_picker_folder, new FilePickerDialog.Listener() {
            @Override
            public void onSelected(String path, ArrayList<File> files) {
                File source = new File(path);
                // Only a folder that holds data.qc is accepted; any other folder stops here with
                // the error toast.
                if (!new File(source, "data.qc").exists()) {
                    Toast.makeText(activity, R.string.error_import, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The target takes the source folder's name, so a folder named like an existing
                // project points at that project's folder.
                File target = new File(TattooStorageUtils.storeToPackage(activity, "Project Save"), source.getName());
                try {
                    // Canonical paths are compared so that a folder already inside the store is
                    // opened in place, not copied onto itself, even when it was reached by another
                    // path.
                    if (!target.getCanonicalPath().equals(source.getCanonicalPath())) {
                        activity.copyFile(source, target);
                    }
                    activity.loadProject(target.getAbsolutePath(), true);
                } catch (IOException e) {
                    Toast.makeText(activity, R.string.error_import, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onItemClicked(File f) {
            }
        }).show();
    }
}
