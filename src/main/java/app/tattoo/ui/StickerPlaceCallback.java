/*
 * Uses a crop result to put the image at path into the selected text layer. History is recorded
 * first, then doAction is called with code 49.
 */
package app.tattoo.ui;

import android.graphics.RectF;

import app.editor.core.history.HistoryManager;
import ui.crop.CropDialog;
import app.ui.crop.ImageSource;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class StickerPlaceCallback implements CropDialog.CropCallback {
   public final TattooMainActivity.TextImageCropHandler holder;
   public final String path;

   public StickerPlaceCallback(TattooMainActivity.TextImageCropHandler holder, String path){
      this.holder = holder;
      this.path = path;
   }

   @Override
   public void onCropped(RectF selection, int rotation, boolean clipped, boolean flipH, boolean flipV, int[] cropSize) {
      EditorModel canvas = holder.activity.canvasView;
      ImageSource imageSource;
      // With no text selected (-1) the result is ignored. The clipped and cropSize arguments are
      // not read.
      if (canvas.selectedTextId != -1) {
         holder.activity.recordTextHistory(canvas.getCurrentText());
         EditorModel canvas1 = holder.activity.canvasView;
         imageSource = new ImageSource(path);
         // The new source takes the crop selection, the rotation and both flip flags.
         canvas1.texts.get(canvas1.selectedTextId).applySource(imageSource, rotation, selection, flipH, flipV);
         holder.activity.doAction(49, HistoryManager.EditType.unspecified);
      }
   }
}
