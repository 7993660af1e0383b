/*
 * Closes the pro dialog and opens the subscription screen. It then closes the theme dialog if it
 * is showing. When the sticker dialog is showing, it triggers the sticker done icon's click
 * handler through performClick.
 */
package app.tattoo.ui;

import android.content.Intent;
import android.view.View;

import jalteno.fonttattoo.tattoodesign.subscribe.TattooSubscribeActivity;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class SubscribeClickListener implements View.OnClickListener {
    public final TattooMainActivity activity;

    public SubscribeClickListener(TattooMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.proDialog.dismiss();
        Intent i = new Intent(activity, TattooSubscribeActivity.class);
        activity.startActivity(i);
        if (activity.themeDialog != null) {
            if (activity.themeDialog.isShowing()) {
                activity.themeDialog.dismiss();
            }
        }
        if (activity.stickerDialog != null && activity.stickerDialog.isShowing()) {
            activity.stickerDoneIcon.performClick();
        }
    }
}
