/*
 * Pairs a context with its default SharedPreferences. The preferences are looked up once, when the
 * holder is built.
 */
package app.tattoo.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHolder {
    public Context context;
    public SharedPreferences prefs;

    public PreferenceHolder(Context context2) {
        this.context = context2;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context2);
    }
}
