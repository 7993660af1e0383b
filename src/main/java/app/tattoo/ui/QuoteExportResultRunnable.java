/*
 * Puts an exported quote from a result Intent into the selected text layer, sets its width and
 * alignment by length, then centers the layer on the canvas once it has been laid out.
 */
package app.tattoo.ui;

import android.content.Intent;
import android.view.Gravity;

import app.tattoo.canvas.TextLayer;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class QuoteExportResultRunnable implements Runnable {
   public final TattooMainActivity.ResultHandler holder;
   public final Intent resultIntent;

   public QuoteExportResultRunnable(TattooMainActivity.ResultHandler holder, Intent resultIntent){
      this.holder = holder;
      this.resultIntent = resultIntent;
   }

   @Override
   public void run() {
      EditorModel canvas = holder.activity.canvasView;
      // -1 means no text is selected, and then the result is dropped. History is recorded before
      // setText, so the earlier text can be restored.
      if (canvas.selectedTextId != -1) {
         TextLayer layer = canvas.texts.get(canvas.selectedTextId);
         holder.activity.recordTextHistory(layer);
         layer.setText(resultIntent.getExtras().getString("quoteExported"), false, -1);
         // Wrap width is 75% of the container, for example 750 for a 1000 px wide container.
         // Quotes of 300 or more characters get 90% (900), left alignment and size 22.
         layer.setMax((int) (TattooMainActivity.canvasInfo.getContainerWidth() * 0.75f));
         layer.setTextAlign(Gravity.CENTER);

         if (resultIntent.getExtras().getString("quoteExported").length()>=300){
            layer.setTextAlign(Gravity.LEFT);
            layer.setTextSize(22f);
            layer.setMax((int) (TattooMainActivity.canvasInfo.getContainerWidth() * 0.90f));
         }

         // Posting waits for the next layout, so layerWidth and layerHeight reflect the new text.
         // With a 1000 px container and a 600 px layer, x becomes 200.
         layer.post(new Runnable() {
            @Override
            public void run() {
               layer.setX((TattooMainActivity.canvasInfo.getContainerWidth() / 2f) - (layer.layerWidth / 2f));
               layer.setY((TattooMainActivity.canvasInfo.getContainerHeight() / 2f) - (layer.layerHeight / 2f));
            }
         });

      }
   }
}
