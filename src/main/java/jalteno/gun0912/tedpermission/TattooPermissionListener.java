package jalteno.gun0912.tedpermission;

import java.util.ArrayList;

/** Answer of a TattooTedPermission request. */
public interface TattooPermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
