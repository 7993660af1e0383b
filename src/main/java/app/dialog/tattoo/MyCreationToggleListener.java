/*
 * View click handler that switches the creations screen into multi-select: only while selectView
 * is visible does it hide it, show deleteView and turn on the adapter's multiSelectMode; while
 * selectView is hidden, taps do nothing.
 */
package app.dialog.tattoo;

import android.view.View;

import app.tattoo.adapter.CreationAdapter;
import jalteno.fonttattoo.tattoodesign.activity.TattooMyCreationActivity;

public final class MyCreationToggleListener implements View.OnClickListener {
    public final TattooMyCreationActivity activity;

    @Override
    public final void onClick(View it) {
        if (this.activity.selectView.getVisibility() == View.VISIBLE) {
            this.activity.selectView.setVisibility(View.GONE);
            this.activity.deleteView.setVisibility(View.VISIBLE);
            CreationAdapter creationAdapter = this.activity.adapter;
            // The adapter may still be null, in which case only the views switch.
            if (creationAdapter != null) {
                creationAdapter.multiSelectMode = true;
            }
        }
    }

    public MyCreationToggleListener(TattooMyCreationActivity activity) {
        this.activity = activity;
    }
}
