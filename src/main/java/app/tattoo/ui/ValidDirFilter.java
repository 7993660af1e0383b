/*
 * Filename filter that accepts an entry when the listed directory is a directory and the entry,
 * resolved against the stored parent path, holds a file named valid.
 */
package app.tattoo.ui;

import java.io.File;
import java.io.FilenameFilter;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class ValidDirFilter implements FilenameFilter{

	public final String dir;	
	
	public ValidDirFilter(TattooMainActivity actv, String parentDir) {	
		this.dir = parentDir;
	}

	@Override
	public boolean accept(File dir, String name) {
		// The child path is built from the constructor's parentDir, while the dir argument is only
		// tested with isDirectory.
		return dir.isDirectory() && new File(this.dir + File.separator + name, "valid").exists(); 
	}
	
}
