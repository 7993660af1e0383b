/*
 * Passes every file name except ".nomedia" in a directory listing; for example "a.png" is kept and
 * ".nomedia" is dropped. The constructor ignores its activity argument.
 */
package app.tattoo.ui;

import java.io.File;
import java.io.FilenameFilter;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class NoMediaFilter implements FilenameFilter {
    public NoMediaFilter(TattooMainActivity tattooMainActivity) {
    }

    @Override
    public boolean accept(File dir, String name) {
        return !name.equals(".nomedia");
    }
}
