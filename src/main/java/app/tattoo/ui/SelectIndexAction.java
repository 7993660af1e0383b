/*
 * Confirmation callback that applies a template by its stored index when the dialog is cancelled.
 * Confirming does nothing.
 */
package app.tattoo.ui;

import app.dialog.ConfirmCallback;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class SelectIndexAction implements ConfirmCallback {
    public final TattooMainActivity activity;
    public final int index;
    public final String text;

    /**
     * onCancel, not onConfirm, is the path that applies the template at index.
     */
    @Override
    public void onCancel() {
        this.activity.onTemplateSelected(this.index);
    }

    @Override
    public void onConfirm() {
    }

    public SelectIndexAction(TattooMainActivity tattooMainActivity, int index, String text) {
        this.activity = tattooMainActivity;
        this.index = index;
        this.text = text;
    }
}
