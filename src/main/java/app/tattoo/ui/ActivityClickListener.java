/*
 * Click handler that asks the activity to load its sticker categories. It keeps no state of its
 * own besides the activity reference.
 */
package app.tattoo.ui;

import android.view.View;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class ActivityClickListener implements View.OnClickListener {
    public final TattooMainActivity activity;

    public ActivityClickListener(TattooMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.loadStickerCategories();
    }
}
