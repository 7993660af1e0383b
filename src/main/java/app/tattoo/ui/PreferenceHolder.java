package app.tattoo.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps the context and its default shared preferences, which are read once in the constructor.
 */
public class PreferenceHolder {
    public Context context;
    public SharedPreferences preferences;

    public PreferenceHolder(Context context2) {
        this.context = context2;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context2);
    }
}
