/*
 * A File with a row icon and a selectable flag; equality still goes by path.
 */
package app.filepicker;

import android.graphics.drawable.Drawable;

import java.io.File;

public class PickerFile extends File implements Comparable<File> {
    public Drawable icon;
    public boolean selectable = false;

    public PickerFile(String path, Drawable icon, boolean selectable) {
        super(path);
        this.icon = icon;
        this.selectable = selectable;
    }

    @Override
    public int compareTo(File f) {
        // Directories sort first; every other pair compares equal, including paths that don't
        // exist.
        if (isDirectory() && f.isFile()) return -1;
        if (isFile() && f.isDirectory()) return 1;
        return 0;
    }

}
