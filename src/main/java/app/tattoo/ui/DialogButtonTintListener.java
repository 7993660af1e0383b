/*
 * Once the dialog is shown, gives the stored dialog's negative and positive buttons the accent
 * color, as AlertButtonTintListener does.
 */
package app.tattoo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class DialogButtonTintListener implements DialogInterface.OnShowListener {
   public final TattooMainActivity activity;
   public final AlertDialog dialog;

   public DialogButtonTintListener(TattooMainActivity activity, AlertDialog dialog){
      this.activity = activity;
      this.dialog = dialog;
   }

   @Override
   public void onShow(DialogInterface dialogInterface) {
      // BUTTON_NEGATIVE is a static constant reached through the instance. The dialogInterface
      // passed to onShow is ignored, and both buttons must exist, since neither is null-checked.
      Button ngButton = (Button) dialog.getButton(dialog.BUTTON_NEGATIVE);
      ngButton.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
      Button myButton = (Button) dialog.getButton(dialog.BUTTON_POSITIVE);
      myButton.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
   }
}
