package app.editor.core;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

/**
 * OK in the canvas size dialog: the background takes the chosen size and the canvas is refitted.
 */
public class ImageSizeCallback implements ImageSizeDialog.SizeListener {
    public final TattooMainActivity activity;

    public ImageSizeCallback(TattooMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSizeChosen(int width, int height) {
        activity.backgroundInfo.setCropSize(width, height, false, activity.getApplicationContext());
        activity.updateCanvas(true);
    }
}
