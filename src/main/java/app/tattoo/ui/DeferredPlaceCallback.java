package app.tattoo.ui;

import app.dialog.ConfirmCallback;
import jalteno.fonttattoo.tattoodesign.model.TattooCategoryStickerModel;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

/**
 * Keeps the placement arguments so the sticker download can start later. Confirm does nothing.
 * Only cancel calls onStickerSelected with the stored values.
 */
public class DeferredPlaceCallback implements ConfirmCallback {
    public final TattooMainActivity activity;
    public final int index;
    public final TattooCategoryStickerModel.Dir direction;
    public final float posX;
    public final float posY;

    public DeferredPlaceCallback(TattooMainActivity activity, int index, TattooCategoryStickerModel.Dir direction, float posX, float posY) {
        this.activity = activity;
        this.index = index;
        this.direction = direction;
        this.posX = posX;
        this.posY = posY;
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onCancel() {
        activity.onStickerSelected(index, direction, posX, posY);
    }
}
