/*
 * Applies a saved project's style to the text layer currently on the canvas, then closes the
 * styles dialog. The folder's data.qc is read into a Bundle, and its stored paths are rewritten
 * against that folder with the fixAbsolute mode. The current layer is recorded in history before
 * the state is applied.
 */
package app.tattoo.ui;

import android.os.Bundle;
import android.view.View;

import java.io.File;

import app.tattoo.canvas.TextLayer;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class LoadProjectClickListener implements View.OnClickListener {
    public final TextStylesDialog dialog;
    public final File projectDir;

    @Override
    public void onClick(View view) {
        TextStylesDialog.TextStylesListener listener = this.dialog.listener;
        String absolutePath = this.projectDir.getAbsolutePath();
        // The dialog's listener must be an ActivityHost, or this cast throws ClassCastException.
        TattooMainActivity activity = ((ActivityHost) listener).activity;
        TextLayer currentText = activity.canvasView.getCurrentText();
        // If there is no current text, or the read yields a null Bundle, nothing changes, but the
        // dialog still closes.
        if (currentText != null) {
            Bundle bundle = activity.fixBundlePaths(activity.readBundleFromJson(absolutePath + "/data.qc"), absolutePath, TattooMainActivity.PathMode.fixAbsolute);
            if (bundle != null) {
                activity.recordTextHistory(currentText);
                currentText.applyState(bundle, false, true);
            }
        }
        this.dialog.dismiss();
    }

    public LoadProjectClickListener(TextStylesDialog textStylesDialog, File file) {
        this.dialog = textStylesDialog;
        this.projectDir = file;
    }
}
