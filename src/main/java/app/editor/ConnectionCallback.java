/*
 * Holds the fragment and presets row so a cancelled dialog can restart the load; onConfirm does
 * nothing.
 */
package app.editor;

import android.view.View;
import android.widget.LinearLayout;

import app.dialog.ConfirmCallback;

public class ConnectionCallback implements ConfirmCallback {
    public final ThemesTabFragment owner;
    public final LinearLayout layout;

    @Override
    public void onConfirm() {
    }

    /**
     * Repeats the true branch of ThemesTabFragment.loadPresets: shows the row and spinner, hides
     * the no-data panel and fetches again.
     */
    @Override
    public void onCancel() {
        this.layout.setVisibility(View.VISIBLE);
        owner.loadingProgress.setVisibility(View.VISIBLE);
        owner.noDataLayout.setVisibility(View.GONE);
        owner.fetchPresets();
    }

    public ConnectionCallback(ThemesTabFragment fragment, LinearLayout linearLayout) {
        this.owner = fragment;
        this.layout = linearLayout;
    }
}
