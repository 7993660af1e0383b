/*
 * Wraps a private SharedPreferences file named after the app's name string and keeps two flags in
 * it: ad removal as a boolean and premium status as an int.
 */
package app.pro;

import android.content.Context;
import android.content.SharedPreferences;

import jalteno.tattoomaker.fonttattoodesign.R;

public class PremiumPrefs {

    public final SharedPreferences preferences;
    public final SharedPreferences.Editor editor;

    public PremiumPrefs(Context context) {
        preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = preferences.edit();
    }
    public boolean isAdRemoved()
    {
        return preferences.getBoolean("isRemoveAd",false);
    }
    /**
     * apply writes to disk in the background, but later reads through preferences see the new
     * value at once.
     */
    public void setAdRemoved(boolean bool)
    {
        editor.putBoolean("isRemoveAd",bool);
        editor.apply();
    }
    public boolean isPremium()
    {
        // Only a stored 1 counts as premium. Any other int, or a missing key (default 0), reads as
        // not premium.
        return preferences.getInt("Premium",0) == 1;
    }
    public void setPremium(int flag)
    {
        editor.putInt("Premium",flag);
        editor.apply();
    }
}
