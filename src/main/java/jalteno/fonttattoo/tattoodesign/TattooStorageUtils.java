package jalteno.fonttattoo.tattoodesign;

import android.content.Context;

import java.io.File;

/**
 * The app's storage folders: everything lives under the app's external files folder (the internal
 * files folder when there is no external storage), in sub-folders named by the callers.
 */
public class TattooStorageUtils {

    /** The folder sub below the root; "" is the root itself. */
    public static File getStorageDirectory(Context context, String sub) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return sub.isEmpty() ? root : new File(root, sub);
    }

    /** Path of the folder dir, created if missing. */
    public static String storeToPackage(Context context, String dir) {
        File folder = getStorageDirectory(context, dir);
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /** The file name in the folder dir; the folder is created, the file is not. */
    public static File storeToPackageDirectory(Context context, String dir, String name) {
        File folder = getStorageDirectory(context, dir);
        folder.mkdirs();
        return new File(folder, name);
    }
}
