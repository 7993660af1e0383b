/*
 * View click handler identical to BodyPreviewBackListener: a tap calls the body preview activity's
 * onBackPressed, so closing follows the activity's own back handling.
 */
package app.dialog.tattoo;

import android.view.View;

import jalteno.fonttattoo.tattoodesign.activity.TattooBodyPreviewActivity;

public final class BodyPreviewCloseListener implements View.OnClickListener {
    public final TattooBodyPreviewActivity activity;

    @Override
    public final void onClick(View it) {
        this.activity.onBackPressed();
    }

    public BodyPreviewCloseListener(TattooBodyPreviewActivity activity) {
        this.activity = activity;
    }
}
