package app.fontpicker;

import android.graphics.Typeface;

public class FontItem {

    public String name;
    public Typeface typeface = Typeface.DEFAULT;

    public FontItem(String name, Typeface typeface) {
        this.name = name;
        this.typeface = typeface;
    }
}
