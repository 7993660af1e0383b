package app.tattoo.ui;

import app.dialog.ConfirmCallback;
import app.ui.crop.ZoomController;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

/**
 * Loads the template resources for index when onCancel fires; onConfirm has no effect.
 */
public class SelectIndexAction implements ConfirmCallback {
    public final TattooMainActivity activity;
    public final int index;
    public final String text;

    @Override
    public void onCancel() {
        TattooMainActivity tattooMainActivity = this.activity;
        ZoomController zoomController = TattooMainActivity.canvasInfo;
        tattooMainActivity.onTemplateSelected(this.index);
    }

    @Override
    public void onConfirm() {
    }

    public SelectIndexAction(TattooMainActivity tattooMainActivity, int index, String text) {
        this.activity = tattooMainActivity;
        this.index = index;
        this.text = text;
    }
}
