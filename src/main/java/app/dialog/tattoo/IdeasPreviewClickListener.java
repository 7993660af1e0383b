/*
 * Dismisses the ideas activity's snackbar on click; the snackbar field must already be set.
 */
package app.dialog.tattoo;

import android.view.View;

import jalteno.fonttattoo.tattoodesign.activity.TattooIdeasPreviewActivity;

public class IdeasPreviewClickListener implements View.OnClickListener {
    public final TattooIdeasPreviewActivity activity;

    public IdeasPreviewClickListener(TattooIdeasPreviewActivity tattooIdeasPreviewActivity) {
        this.activity = tattooIdeasPreviewActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.snackbar.dismiss();
    }
}
