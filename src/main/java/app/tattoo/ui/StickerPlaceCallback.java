package app.tattoo.ui;

import android.graphics.RectF;

import app.tattoo.edit.ColorUtils;
import ui.crop.CropDialog;
import app.ui.crop.ImageSource;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

/**
 * Crop result handler that applies the cropped image at path to the selected text layer.
 */
public class StickerPlaceCallback implements CropDialog.CropCallback {
   public final TattooMainActivity.TextImageCropHandler holder;
   public final String path;

   public StickerPlaceCallback(TattooMainActivity.TextImageCropHandler holder, String path){
      this.holder = holder;
      this.path = path;
   }

   @Override
   public void onCropped(RectF selection, int rotation, boolean clipped, boolean flipH, boolean flipV, int[] cropSize) {
      CanvasController canvas = holder.activity.canvasView;
      ImageSource imageSource;
      // -1 means no layer is selected, and the crop result is dropped.
      if (canvas.selectedIndex != -1) {
         // History is recorded before the image is applied.
         holder.activity.recordTextHistory(canvas.getCurrentText());
         CanvasController canvas1 = holder.activity.canvasView;
         imageSource = new ImageSource(path);
         // The clipped flag and cropSize are not used here.
         canvas1.textLayers.get(canvas1.selectedIndex).applyImage(imageSource, rotation, selection, flipH, flipV);
         holder.activity.doAction(49, ColorUtils.EditType.unspecified);
      }
   }
}
