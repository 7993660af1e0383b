/*
 * View click handler identical to IdeasBackListener: a tap calls the ideas preview activity's
 * onBackPressed, so closing follows its back handling.
 */
package app.dialog.tattoo;

import android.view.View;

import jalteno.fonttattoo.tattoodesign.activity.TattooIdeasPreviewActivity;

public final class IdeasCloseListener implements View.OnClickListener {
    public final TattooIdeasPreviewActivity activity;

    @Override
    public final void onClick(View it) {
        this.activity.onBackPressed();
    }

    public IdeasCloseListener(TattooIdeasPreviewActivity activity) {
        this.activity = activity;
    }
}
