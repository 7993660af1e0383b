/*
 * Handles a permission request result: a denial shows a short toast, and a grant runs the supplied
 * action.
 */
package app.tattoo.ui;

import android.widget.Toast;

import java.util.ArrayList;

import jalteno.gun0912.tedpermission.TattooPermissionListener;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class PermissionResultListener implements TattooPermissionListener {
   public final TattooMainActivity activity;
   public final Runnable grantedAction;

   public PermissionResultListener(TattooMainActivity activity, Runnable grantedAction){
      this.activity = activity;
      this.grantedAction = grantedAction;
   }

   @Override
   public void onPermissionDenied(ArrayList<String> arrayList) {
      // The list of denied permissions is not read, so the same message appears whichever ones
      // were refused.
      Toast.makeText(activity, R.string.permission_denied, Toast.LENGTH_SHORT).show();
   }

   @Override
   public void onPermissionGranted() {
      // A null action makes a grant do nothing.
      if ( grantedAction != null) {
         grantedAction.run();
      }
   }
}
