/*
 * View click handler that sends the tap to TattooIdeasPreviewActivity.onBackPressed, so the button
 * follows the activity's back handling.
 */
package app.dialog.tattoo;

import android.view.View;

import jalteno.fonttattoo.tattoodesign.activity.TattooIdeasPreviewActivity;

public final class IdeasBackListener implements View.OnClickListener {
    public final TattooIdeasPreviewActivity activity;

    @Override
    public final void onClick(View it) {
        this.activity.onBackPressed();
    }

    public IdeasBackListener(TattooIdeasPreviewActivity activity) {
        this.activity = activity;
    }
}
