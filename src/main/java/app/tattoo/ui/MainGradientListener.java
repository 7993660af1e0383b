/*
 * Takes a crop result, stores it in the activity's background crop state and then redraws the
 * canvas.
 */
package app.tattoo.ui;

import android.graphics.RectF;

import app.ui.crop.CropState;
import ui.crop.CropDialog.CropCallback;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class MainGradientListener implements CropCallback {
    public final TattooMainActivity activity;

    @Override
    public void onCropped(RectF crop, int rotation, boolean save, boolean replace, boolean set, int[] params) {
        TattooMainActivity layerEditorActivity = this.activity;
        CropState cropState = layerEditorActivity.backgroundInfo;
        // The replace, set and save flags go to flipped, locked and cropped. The canvas update
        // runs last, after the crop rect is set.
        cropState.flipped = replace;
        cropState.locked = set;
        cropState.cropped = save;
        cropState.setCropRect(crop, rotation, layerEditorActivity.getApplicationContext());
        this.activity.updateCanvas(true);
    }

    public MainGradientListener(TattooMainActivity layerEditorActivity) {
        this.activity = layerEditorActivity;
    }
}
