/*
 * File filter that accepts a name only when folderName/name holds an entry called "deleted"; the
 * path is built from folderName, not from the directory argument.
 */
package app.tattoo.ui;

import java.io.File;
import java.io.FilenameFilter;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class DeletedPresetFilter implements FilenameFilter {
    public final String folderName;
    public DeletedPresetFilter(TattooMainActivity activity, String folderName){
        this.folderName = folderName;
    }
    @Override
    public boolean accept(File directory, String fileName) {
        return new File(folderName + File.separator + fileName, "deleted").exists();

    }
}
