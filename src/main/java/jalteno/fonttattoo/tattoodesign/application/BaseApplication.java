/*
 * Sets up the process at start: installs MultiDex, keeps the application context in a static field
 * and, unless the isRemoveAd flag is stored as true, initializes Mobile Ads and then preloads an
 * interstitial through AdManager.
 */
package jalteno.fonttattoo.tattoodesign.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.multidex.MultiDex;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.ads.AdManager;
import jalteno.tattoomaker.fonttattoodesign.R;

public class BaseApplication extends Application {

    public static Context appContext;

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {

    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so secondary dex files are loaded before onCreate or any
        // other app code runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate(); Log.e("uuu" ,"onCreate:application");
        appContext = getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences(appContext.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // A missing key reads as false, so ads are set up on a first run.
        boolean isRemoveAd = prefs.getBoolean("isRemoveAd", false);
        if (!isRemoveAd) {
            OnInitializationCompleteListener listener = new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // Loading waits until MobileAds initialization has completed.
                    AdManager.loadInterstitial(getApplicationContext());
                }
            };

            MobileAds.initialize(this, listener);
        }
    }
}
