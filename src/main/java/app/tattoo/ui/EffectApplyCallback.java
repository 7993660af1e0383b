/*
 * Applies a crop dialog result to the background of the effect host's activity. The three flags
 * are copied into backgroundInfo, the local file named styleName is loaded with the crop rectangle
 * and rotation, an optional size from shadow is applied, and the canvas is redrawn.
 */
package app.tattoo.ui;

import android.graphics.RectF;

import ui.crop.CropDialog.CropCallback;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class EffectApplyCallback implements CropCallback {
    public final TattooMainActivity.MainActivityEffectHost owner;
    public final String styleName;

    public EffectApplyCallback(TattooMainActivity.MainActivityEffectHost owner, String styleName) {
        this.owner = owner;
        this.styleName = styleName;
    }

    @Override
    public void onCropped(RectF crop, int rotation, boolean flipH,
                          boolean flipV, boolean lockAspect, int[] shadow) {
        // flipH goes into cropped, flipV into flipped and lockAspect into locked.
        owner.activity.backgroundInfo.cropped = flipH;
        owner.activity.backgroundInfo.flipped = flipV;
        owner.activity.backgroundInfo.locked = lockAspect;
        owner.activity.backgroundInfo.loadLocalFile(owner.activity.getApplicationContext(), styleName, crop, rotation);
        if (shadow != null)
            owner.activity.backgroundInfo.setCropSize(shadow[0],
                    shadow[1],
                    true,
                    owner.activity.getApplicationContext());
        // The redraw comes last, so it sees the loaded file and any new size.
        owner.activity.updateCanvas(true);
    }
}
