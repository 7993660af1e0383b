/*
 * Once the dialog appears, colors its negative and positive buttons with the app's accent color,
 * taken from the activity's resources.
 */
package app.tattoo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class AlertButtonTintListener implements DialogInterface.OnShowListener {
   public final TattooMainActivity activity;
   public final AlertDialog dialog;

   public AlertButtonTintListener(TattooMainActivity activity, AlertDialog dialog){
      this.activity = activity;
      this.dialog = dialog;
   }

   @Override
   public void onShow(DialogInterface dialogInterface) {
      // The stored dialog is read, not the dialogInterface argument. Both buttons must exist on
      // it, because each returned Button is used without a null check.
      Button ngButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
      ngButton.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
      Button myButton =  dialog.getButton(AlertDialog.BUTTON_POSITIVE);
      myButton.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
   }
}
