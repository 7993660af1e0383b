/*
 * Forwards a tap on one background option to the hosting activity's doAction. It passes that
 * option's optionKind and the bg edit type, so every background option shares one action path.
 */
package app.editor;

import android.view.View;

import app.editor.core.history.HistoryManager;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooOptionUi;

public class BackgroundOptionClickListener implements View.OnClickListener {

    public final BackgroundTabFragment fragment;
    /**
     * optionKind is read on each click, not when the listener is built.
     */
    public final TattooOptionUi option;

    public BackgroundOptionClickListener(BackgroundTabFragment fragment, TattooOptionUi option) {
        this.fragment = fragment;
        this.option = option;
    }

    /**
     * The cast throws ClassCastException unless getActivity() returns a TattooMainActivity.
     */
    @Override
    public void onClick(View v) {
        ((TattooMainActivity) fragment.getActivity()).doAction(option.optionKind, HistoryManager.EditType.bg);
    }
}
