/*
 * Runs the given action whichever button is chosen. The cancel path first calls doAction with code
 * 1 on the holder's activity and then runs the action.
 */
package app.tattoo.ui;

import app.editor.core.history.HistoryManager;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class ConfirmThenRunCallback implements ActionListener {
   public final TattooMainActivity.ResultHandler holder;
   public final Runnable action;

   public ConfirmThenRunCallback(TattooMainActivity.ResultHandler holder, Runnable action){
      this.holder = holder;
      this.action = action;
   }

   @Override
   public void onConfirm() {
      action.run();
   }

   @Override
   public void onCancel() {
      holder.activity.doAction(1, HistoryManager.EditType.unspecified);
      action.run();
   }
}
