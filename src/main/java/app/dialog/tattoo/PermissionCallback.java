/*
 * Bridges a permission request to the body preview activity: it runs a given action when access is
 * granted and shows a toast when it is denied.
 */
package app.dialog.tattoo;

import android.widget.Toast;

import java.util.ArrayList;

import jalteno.fonttattoo.tattoodesign.activity.TattooBodyPreviewActivity;
import jalteno.gun0912.tedpermission.TattooPermissionListener;
import jalteno.tattoomaker.fonttattoodesign.R;

public class PermissionCallback implements TattooPermissionListener {
    public final TattooBodyPreviewActivity activity;
    public final Runnable grantedAction;

    public PermissionCallback(TattooBodyPreviewActivity activity, Runnable runnable) {
        this.activity = activity;
        this.grantedAction = runnable;
    }

    @Override
    public void onPermissionGranted() {
        // A null action makes a grant do nothing.
        if (this.grantedAction != null) {
            this.grantedAction.run();
        }
    }

    @Override
    public void onPermissionDenied(ArrayList<String> arrayList) {
        // The list of denied permissions is not used; every denial shows the same message.
        Toast.makeText(this.activity.context, R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }
}
