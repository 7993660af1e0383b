/*
 * Handles a tap on a theme category item. It resolves the item's name from the adapter's items and
 * the TattooMainActivity behind the adapter's listener, then asks AppUtils.shouldRunNow whether
 * the template is applied at once.
 */
package app.tattoo.adapter;

import android.view.View;

import app.tattoo.ui.MainActivityHolder;
import app.tattoo.ui.SelectIndexAction;
import app.util.AppUtils;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public final class CategoryClickListener implements View.OnClickListener {
    public final ThemeAdapter adapter;
    public final int position;

    public CategoryClickListener(ThemeAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        // The listener must be a MainActivityHolder, because the cast below fails for any other
        // ThemeClickListener.
        ThemeAdapter.ThemeClickListener listener = adapter.listener;
        String name = adapter.items.get(position);
        TattooMainActivity activity = ((MainActivityHolder) listener).activity;
        // onTemplateSelected runs here only when shouldRunNow returns true. The SelectIndexAction gets
        // the same position and name.
        if (AppUtils.shouldRunNow(activity, true, new SelectIndexAction(activity, position, name))) {
            activity.onTemplateSelected(position);
        }
    }
}
