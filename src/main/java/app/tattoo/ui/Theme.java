package app.tattoo.ui;

import android.os.Environment;

/**
 * Shared constants of the editor's look and of its export and font-picker settings.
 */
public class Theme {
    /** Tint of plain tool icons. */
    public static int tintColor = 0xFFFFFFFF;
    /** Tint of accented tool buttons. */
    public static int accentColor = 0xFFFF4081;

    /** Font directory every user font is copied to; its section cannot be removed. */
    public static String DEFAULT_SECTION = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fonts";
    /** Path a picker answers with when nothing was chosen. */
    public static String NONE = "";

    /** Long side in px of an export, per quality-spinner index (see R.array.save_quality_entries). */
    public static int DIM_OPTION_0 = 480;
    public static int DIM_OPTION_1 = 720;
    public static int DIM_OPTION_2 = 1080;
    public static int DIM_OPTION_3 = 1440;
    public static int DIM_OPTION_4 = 1920;
    public static int DIM_OPTION_5 = 2160;
}
