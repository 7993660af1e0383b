/*
 * Applies a crop result to the activity's background. The three flags and the crop selection go
 * into backgroundInfo, the image at path is loaded with them, and the canvas is redrawn.
 */
package app.tattoo.ui;

import android.graphics.RectF;

import app.ui.crop.CropState;
import ui.crop.CropDialog;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class TextPlacementCallback implements CropDialog.CropCallback {
   public final TattooMainActivity.BackgroundCropHandler holder;
   public final String path;

   public TextPlacementCallback(TattooMainActivity.BackgroundCropHandler holder, String path){
      this.holder = holder;
      this.path = path;
   }

   @Override
   public void onCropped(RectF selection, int rotation, boolean swapSize, boolean flipH, boolean flipV, int[] cropSize) {
      CropState info = holder.activity.backgroundInfo;
      // swapSize, flipH and flipV are stored in cropped, flipped and locked, and they are set
      // before the file is loaded.
      info.cropped = swapSize;
      info.flipped = flipH;
      info.locked = flipV;
      info.loadLocalFile(holder.activity.getApplicationContext(), path, selection, rotation);
      if ( cropSize != null )
      {
         // setCropSize runs only when a crop size array is given, and only after the file has been
         // loaded.
         holder.activity.backgroundInfo.setCropSize(cropSize[0], cropSize[1], true, holder.activity.getApplicationContext());
      }
      holder.activity.updateCanvas(true);
   }
}
