/*
 * Handles a tap on a sticker. It collects the sticker's Dir entry at the bound position and the
 * adapter's maxWidth and maxHeight, then resolves the TattooMainActivity behind the listener.
 * AppUtils.shouldRunNow decides whether onStickerSelected runs at once.
 */
package app.tattoo.adapter;

import android.view.View;

import app.tattoo.ui.DeferredPlaceCallback;
import app.tattoo.ui.MainActivityRef;
import app.util.AppUtils;

import jalteno.fonttattoo.tattoodesign.model.TattooCategoryStickerModel;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public final class StickerClickListener implements View.OnClickListener {
    public final StickerAdapter adapter;
    public final int position;

    public StickerClickListener(StickerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        // StickerAdapter.StickerClickListener is a nested type of StickerAdapter, separate from
        // this class despite the shared name. The listener must be a MainActivityRef, or the cast
        // below throws.
        StickerAdapter.StickerClickListener listener = adapter.listener;
        TattooCategoryStickerModel.Dir dir = adapter.stickerDirs.get(position);
        // The size limits are read at click time, so changes to maxWidth and maxHeight made after
        // binding still apply.
        float width = adapter.maxWidth;
        float height = adapter.maxHeight;
        TattooMainActivity activity = ((MainActivityRef) listener).activity;
        // onStickerSelected runs here only when shouldRunNow returns true. Otherwise the
        // DeferredPlaceCallback already holds the same activity, position, dir and size.
        if (AppUtils.shouldRunNow(activity, true, new DeferredPlaceCallback(activity, position, dir, width, height))) {
            activity.onStickerSelected(position, dir, width, height);
        }
    }
}
