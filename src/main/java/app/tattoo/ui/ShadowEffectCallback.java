/*
 * Applies a crop dialog result to the activity's background. The three flags are copied into
 * backgroundInfo, the file named styleName is loaded with the crop and rotation, and the first two
 * entries of shadow, when present, go to setCropSize. The canvas is redrawn last.
 */
package app.tattoo.ui;

import android.graphics.RectF;

import ui.crop.CropDialog.CropCallback;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class ShadowEffectCallback implements CropCallback {
    public final TattooMainActivity activity;
    public final String styleName;

    public ShadowEffectCallback(TattooMainActivity activity, String styleName) {
        this.activity = activity;
        this.styleName = styleName;
    }

    @Override
    public void onCropped(RectF crop, int rotation, boolean flipH,
                          boolean flipV, boolean lockAspect, int[] shadow) {
        // flipH goes into cropped, flipV into flipped and lockAspect into locked.
        activity.backgroundInfo.cropped = flipH;
        activity.backgroundInfo.flipped = flipV;
        activity.backgroundInfo.locked = lockAspect;
        activity.backgroundInfo.loadLocalFile(activity.getApplicationContext(), styleName, crop, rotation);
        if (shadow != null)
            activity.backgroundInfo.setCropSize(shadow[0],
                    shadow[1],
                    true,
                    activity.getApplicationContext());
        activity.updateCanvas(true);
    }
}
