/*
 * Turns a released back key on a dialog into a click on the activity's textImage view.
 */
package app.tattoo.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class BackKeyListener implements DialogInterface.OnKeyListener {
   public final TattooMainActivity activity;

   public BackKeyListener(TattooMainActivity activity){
      this.activity = activity;
   }

   @Override
   public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      if (keyCode == android.view.KeyEvent.KEYCODE_BACK
              && event.getAction() == KeyEvent.ACTION_UP) {
         activity.textImage.performClick();
      }
      // Returning false leaves the event unconsumed, so the dialog's own back handling still runs.
      return false;
   }


}
