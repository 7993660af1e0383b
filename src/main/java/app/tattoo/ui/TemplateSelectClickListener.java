/*
 * Saves the project under the stored text when a dialog button is clicked. The code does not check
 * which button it was.
 */
package app.tattoo.ui;

import android.content.DialogInterface;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class TemplateSelectClickListener implements DialogInterface.OnClickListener {
   public final TattooMainActivity activity;
   public final String text;

   public TemplateSelectClickListener(TattooMainActivity activity, String text){
      this.activity = activity;
      this.text = text;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      activity.saveProject(text);
   }
}
