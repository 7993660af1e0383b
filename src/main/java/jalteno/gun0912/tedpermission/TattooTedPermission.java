package jalteno.gun0912.tedpermission;

import android.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Map;

import jalteno.gun0912.tedpermission.busevent.TattooTedBusProvider;
import jalteno.gun0912.tedpermission.busevent.TattooTedPermissionEvent;

/**
 * Asks for runtime permissions: check() answers at once when all are granted, else asks the
 * user (through the activity's result registry) and then answers the listener. The answer is
 * also posted on TattooTedBusProvider as a TattooTedPermissionEvent. A denial shows the denied
 * message, when one was set, before the listener hears of it.
 */
public class TattooTedPermission {
    public final Context context;
    public TattooPermissionListener listener;
    public String[] permissions = new String[0];
    public int deniedMessage;
    public static int requestCounter;

    public TattooTedPermission(Context context) {
        this.context = context;
    }

    public TattooTedPermission setPermissionListener(TattooPermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TattooTedPermission setDeniedMessage(int messageRes) {
        this.deniedMessage = messageRes;
        return this;
    }

    public TattooTedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            answer(missing);
            return;
        }
        if (!(context instanceof ComponentActivity)) {
            answer(missing);
            return;
        }
        final ActivityResultLauncher<String[]>[] holder = new ActivityResultLauncher[1];
        holder[0] = ((ComponentActivity) context).getActivityResultRegistry().register(
                "tedpermission" + (++requestCounter), new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        ArrayList<String> denied = new ArrayList<>();
                        for (String permission : permissions) {
                            if (!isGranted(permission)) {
                                denied.add(permission);
                            }
                        }
                        holder[0].unregister();
                        answer(denied);
                    }
                });
        holder[0].launch(missing.toArray(new String[0]));
    }

    /**
     * From API 33 READ_EXTERNAL_STORAGE is never granted (the manifest asks for it up to API 32
     * only); picking through GET_CONTENT and the app's own folders need no permission there, so
     * it counts as granted.
     */
    public boolean isGranted(String permission) {
        if (Build.VERSION.SDK_INT >= 33 && permission.equals("android.permission.READ_EXTERNAL_STORAGE")) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void answer(ArrayList<String> denied) {
        TattooTedBusProvider.getInstance().post(new TattooTedPermissionEvent(denied.isEmpty(), denied));
        if (listener == null) {
            return;
        }
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            if (deniedMessage != 0) {
                try {
                    new AlertDialog.Builder(context).setMessage(deniedMessage)
                            .setPositiveButton(R.string.ok, null).show();
                } catch (RuntimeException e) {
                    // not an activity context: the listener still hears of the denial
                }
            }
            listener.onPermissionDenied(denied);
        }
    }
}
