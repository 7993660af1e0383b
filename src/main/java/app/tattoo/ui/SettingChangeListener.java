/*
 * Holds an activity and a boolean flag passed to its constructor; the class declares no methods.
 */
package app.tattoo.ui;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class SettingChangeListener {
   public final TattooMainActivity activity;
   public final boolean flag;

   public SettingChangeListener(TattooMainActivity activity, boolean flag){
      this.activity = activity;
      this.flag = flag;
   }


}
