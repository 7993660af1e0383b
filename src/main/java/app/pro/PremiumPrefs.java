package app.pro;

import android.content.Context;
import android.content.SharedPreferences;

import jalteno.tattoomaker.fonttattoodesign.R;

public class PremiumPrefs {

    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;

    public PremiumPrefs(Context context) {
        prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = prefs.edit();
    }
    public boolean isAdRemoved()
    {
        return prefs.getBoolean("isRemoveAd",false);
    }
    public void setAdRemoved(boolean bool)
    {
        editor.putBoolean("isRemoveAd",bool);
        editor.apply();
    }
    public void setPremium(int flag)
    {
        editor.putInt("Premium",flag);
        editor.apply();
    }
}
