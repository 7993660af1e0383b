/*
 * Handles the stop button of an option panel: a negative kind asks for confirmation through a
 * dialog first, and any other kind stops at once.
 */
package app.editor;

import android.view.View;

import app.tattoo.ui.GraphicsUtils;

import jalteno.tattoomaker.fonttattoodesign.R;

public class StopOperationClickListener implements View.OnClickListener{

    public final OptionEditFragment fragment;
    public final int kind;

    public StopOperationClickListener(OptionEditFragment fragment, int kind){
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind < 0){
            // The dialog's cancel choice, through ConfirmCallback, is what calls performAction.
            GraphicsUtils.showCustomDialog(
                    fragment.rootView.getContext(),
                    fragment.rootView.getContext().getResources().getString(R.string.confirm_operation_new),
                    fragment.rootView.getContext().getResources().getString(R.string.confirm_stop_op),
                    "OK", "CANCEL", new ConfirmCallback(this));
            return;
        }

        performAction();
    }

    /**
     * Runs the panel's cancelAction, if set, before dropping the last history entry and closing
     * the panel. Without an attached activity, only the cancel action runs.
     */
    public void performAction() {
        if (fragment.cancelAction != null){
            fragment.cancelAction.run();
        }

        if (fragment.activity != null) {
            fragment.activity.removeLastHistoryAction();
            fragment.activity.closeOptionPanel();
        }
    }
}
