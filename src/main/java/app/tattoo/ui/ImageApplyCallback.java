/*
 * Crop dialog callback that applies a cropped image as the activity's background. It copies the
 * crop, flip and lock flags into backgroundInfo, loads the file for presetName with the crop
 * rectangle and rotation, applies an explicit crop size when one is given, then redraws the
 * canvas.
 */
package app.tattoo.ui;

import android.graphics.RectF;

import ui.crop.CropDialog;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class ImageApplyCallback implements CropDialog.CropCallback {
    public final TattooMainActivity activity;
    public final String presetName;

    public ImageApplyCallback(TattooMainActivity activity, String presetName) {
        this.activity = activity;
        this.presetName = presetName;
    }

    @Override
    public void onCropped(RectF cropRect, int rotation, boolean cropped, boolean flipped, boolean locked, int[] size) {
        TattooMainActivity activity = this.activity;
        activity.backgroundInfo.cropped = cropped;
        activity.backgroundInfo.flipped = flipped;
        activity.backgroundInfo.locked = locked;
        // The three flags are stored first, and updateCanvas runs only after the file and crop
        // size are set.
        activity.backgroundInfo.loadLocalFile(activity.getApplicationContext(), this.presetName, cropRect, rotation);
        // size is optional; when present, its first two entries are passed as the crop size.
        if(size != null) {
            activity.backgroundInfo.setCropSize(size[0], size[1], true, activity.getApplicationContext());
        }

        activity.updateCanvas(true);
        return;
    }
}
