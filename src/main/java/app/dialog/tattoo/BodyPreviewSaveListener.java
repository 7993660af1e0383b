/*
 * View click handler on the body preview: when savedPath is already set it shows a long snackbar
 * with the saved location and an OK action, otherwise it hands the capture to a
 * BodyImageCaptureRunnable on the UI thread.
 */
package app.dialog.tattoo;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import jalteno.fonttattoo.tattoodesign.activity.TattooBodyPreviewActivity;
import jalteno.tattoomaker.fonttattoodesign.R;

public final class BodyPreviewSaveListener implements View.OnClickListener {
    public final TattooBodyPreviewActivity activity;

    @Override
    public final void onClick(View it) {
        TattooBodyPreviewActivity activity = this.activity;
        if (!activity.savedPath.equalsIgnoreCase("")) {
            Snackbar snackbarBuilder = Snackbar.make(activity.binding.container, "Already saved in :- " + this.activity.savedPath, Snackbar.LENGTH_LONG);
            snackbarBuilder.setAction("OK", new BodyPreviewClickListener(this.activity));
            this.activity.snackbar = snackbarBuilder;

            snackbarBuilder.setActionTextColor(this.activity.getResources().getColor(R.color.colorAccent));
            // A negative translation moves the snackbar up from its normal bottom position by the
            // _65sdp dimension.
            snackbarBuilder.getView().setTranslationY(-this.activity.getResources().getDimension(R.dimen._65sdp));
            snackbarBuilder.show();

        } else {
            // runOnUiThread runs the runnable at once when called on the UI thread, which a view
            // click already is.
            activity.runOnUiThread(new BodyImageCaptureRunnable(this.activity));
        }
    }

    public BodyPreviewSaveListener(TattooBodyPreviewActivity activity) {
        this.activity = activity;

    }
}
