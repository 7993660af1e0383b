/*
 * Runs the stored action on either answer. Cancel first calls doAction with code 1 and an
 * unspecified edit type.
 */
package app.tattoo.ui;

import app.editor.core.history.HistoryManager;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class RunnableCallback implements ActionListener {
    public final TattooMainActivity activity;
    public final Runnable action;

    public RunnableCallback(TattooMainActivity activity, Runnable r) {
        this.activity = activity;
        this.action = r;
    }

    @Override
    public void onConfirm() {
        action.run();
    }

    @Override
    public void onCancel() {
        activity.doAction(1, HistoryManager.EditType.unspecified);
        action.run();
    }
}
