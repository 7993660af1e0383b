package app.fontpicker;

import android.graphics.Typeface;

public class FontItem {

    public String name;
    public Typeface typeface = Typeface.DEFAULT;
    /** Font-list rows: type 0 is a font (name, path), type 1 a section header (title). */
    public int type;
    public String title;
    public String path;
    public boolean deletable;

    public FontItem(String name, Typeface typeface) {
        this.name = name;
        this.typeface = typeface;
    }

    public FontItem(int type, String title, String name, String path, boolean deletable) {
        this.type = type;
        this.title = title;
        this.name = name;
        this.path = path;
        this.deletable = deletable;
    }

    /** The list's search filter matches this text: the font's name, or a header's title. */
    @Override
    public String toString() {
        return name != null ? name : String.valueOf(title);
    }
}
