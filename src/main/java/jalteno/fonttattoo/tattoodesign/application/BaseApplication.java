package jalteno.fonttattoo.tattoodesign.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.RemoteException;
import android.util.Log;

import d.q.Lifecycle;
import d.q.OnLifecycleEvent;
import d.s.MultiDex;

import e.e.b.b.a.y.InitializationStatus;
import e.e.b.b.a.y.OnInitializationCompleteListener;
import e.e.b.b.a.z.a.m2;
import e.e.b.b.a.z.a.n2;
import e.e.b.b.a.z.a.p2;
import e.e.b.b.a.z.a.q2;
import e.e.b.b.a.z.a.t;
import e.e.b.b.h.a.af0;
import e.e.b.b.h.a.lf0;
import e.e.b.b.h.a.m50;
import e.e.b.b.h.a.nu;
import e.e.b.b.h.a.xv;

import java.io.File;

import app.ads.AdManager;
import jalteno.tattoomaker.fonttattoodesign.R;

public class BaseApplication extends Application {

    public static Context appContext;

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {

    }

    /**
     * Multidex must be installed here, before classes from secondary dex files are loaded. A VM
     * with native multidex support skips patching.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Log.i("MultiDex", "Installing application");
        String message;
        if (MultiDex.b) {
            message = "VM has multidex support, MultiDex support library is disabled.";
        } else {
            try {
                ApplicationInfo applicationInfo;
                try {
                    applicationInfo = getApplicationInfo();
                } catch (RuntimeException infoException) {
                    Log.w("MultiDex",
                            "Failure while trying to obtain ApplicationInfo from Context. Must be running in test mode. Skip patching.",
                            infoException);
                    applicationInfo = null;
                }
                // Without ApplicationInfo, as on a test context, installation is skipped and the
                // final log line is never written.
                if (applicationInfo == null) {
                    Log.i("MultiDex",
                            "No ApplicationInfo available, i.e. running on a test Context: MultiDex support library is disabled.");
                    return;
                }
                MultiDex.c(this, new File(applicationInfo.sourceDir), new File(applicationInfo.dataDir), "secondary-dexes", "",
                        true);
                message = "install done";
            } catch (Exception installException) {
                Log.e("MultiDex", "MultiDex installation failure", installException);
                // Install failure is fatal: it is rethrown rather than letting the app run with
                // missing classes.
                throw new RuntimeException("MultiDex installation failed (" + installException.getMessage() + ").");
            }
        }
        Log.i("MultiDex", message);
    }

    @Override
    public void onCreate() {
        super.onCreate(); Log.e("uuu" ,"onCreate:application");
        appContext = getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences(appContext.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        boolean isRemoveAd = prefs.getBoolean("isRemoveAd", false);
        // Ads SDK setup is skipped entirely when "isRemoveAd" is true in the preferences named
        // after the app.
        if (!isRemoveAd) {
            OnInitializationCompleteListener listener = new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // Interstitial preloading begins only after the ads SDK reports initialization
                    // complete.
                    AdManager.loadInterstitial(getApplicationContext());
                }
            };

            q2 manager = q2.b();
            synchronized ( manager.a_4) {
                // When c is already true the listener is only queued. When d is true it is called
                // at once. Otherwise c is set and setup continues below, so setup runs once.
                if (manager.c) {
                    manager.b.add(listener);
                    return;
                }
                if (manager.d) {
                    listener.onInitializationComplete(manager.a());
                    return;
                }
                manager.c = true;
                manager. b.add(listener);
            }
            synchronized ( manager.e_4) {
                try {
                    manager.e(this);
                    manager.f.i2(new p2(manager));
                    manager.f.f3(new m50());
                } catch (RemoteException e_3) {
                    lf0.h(
                            "MobileAdsSettingManager initialization failed", e_3);
                }
                nu.c(this);
                // Setup runs on one of two executors when the matching flags are on. Otherwise it
                // runs synchronously on this thread.
                if (((Boolean) xv.a.e()).booleanValue() && ((Boolean) t.d.c.a(nu.S7)).booleanValue()) {
                    lf0.b("Initializing on bg thread");
                    af0.a.execute(new m2(manager, this, listener));
                } else if (((Boolean) xv.b
                        .e()).booleanValue() && ((Boolean) t.d.c.a(nu.S7)).booleanValue()) {
                    af0.b.execute(new n2(manager, this, listener));
                } else {
                    lf0.b("Initializing on calling thread");
                    manager.d(this);
                }
            }
        }
    }
}
