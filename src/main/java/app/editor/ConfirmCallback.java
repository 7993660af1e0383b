/*
 * Passes a confirmation dialog's answer to a StopOperationClickListener: cancel runs its
 * performAction, while confirm does nothing.
 */
package app.editor;

import app.tattoo.ui.ActionListener;

public class ConfirmCallback implements ActionListener {

    public final StopOperationClickListener listener;

    public ConfirmCallback(StopOperationClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onCancel() {
        listener.performAction();
    }
}
