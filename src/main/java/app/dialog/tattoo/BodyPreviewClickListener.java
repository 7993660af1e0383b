/*
 * Dismisses the activity's snackbar on click, so the snackbar field must already be set, as it is
 * after a successful capture.
 */
package app.dialog.tattoo;

import android.view.View;

import jalteno.fonttattoo.tattoodesign.activity.TattooBodyPreviewActivity;

public class BodyPreviewClickListener implements View.OnClickListener {
    public final TattooBodyPreviewActivity activity;

    public BodyPreviewClickListener(TattooBodyPreviewActivity tattooBodyPreviewActivity) {
        this.activity = tattooBodyPreviewActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.snackbar.dismiss();
    }
}
