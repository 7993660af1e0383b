/*
 * Click handler that forwards every click on its view to loadStickerCategories of the
 * TattooMainActivity it was built with.
 */
package app.tattoo.ui;

import android.view.View;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class ActivityClickListener2 implements View.OnClickListener {
    public final TattooMainActivity activity;

    public ActivityClickListener2(final TattooMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        this.activity.loadStickerCategories();
    }
}
