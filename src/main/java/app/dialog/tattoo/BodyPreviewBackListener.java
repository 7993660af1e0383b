/*
 * View click handler that sends the tap to TattooBodyPreviewActivity.onBackPressed, so this button
 * follows whatever path the activity's back handling defines.
 */
package app.dialog.tattoo;

import android.view.View;

import jalteno.fonttattoo.tattoodesign.activity.TattooBodyPreviewActivity;

public final class BodyPreviewBackListener implements View.OnClickListener {
    public final TattooBodyPreviewActivity activity;

    @Override
    public final void onClick(View it) {
        this.activity.onBackPressed();
    }

    public BodyPreviewBackListener(TattooBodyPreviewActivity activity) {
        this.activity = activity;
    }
}
