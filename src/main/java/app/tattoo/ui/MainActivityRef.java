/*
 * Carries the main activity for StickerAdapter sticker-click callbacks. It holds only that
 * activity reference.
 */
package app.tattoo.ui;

import app.tattoo.adapter.StickerAdapter;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public final class MainActivityRef implements StickerAdapter.StickerClickListener {
    public final TattooMainActivity activity;

    public MainActivityRef(TattooMainActivity tattooMainActivity) {
        this.activity = tattooMainActivity;
    }

}
