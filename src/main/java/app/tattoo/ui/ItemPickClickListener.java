/*
 * Handles a tap on one quote row. It reaches the quotes dialog through the adapter's item
 * listener, takes the quote at this row's position in the selected tab, passes it to the dialog's
 * select listener and closes the dialog.
 */
package app.tattoo.ui;

import android.view.View;

public final class ItemPickClickListener implements View.OnClickListener {
    public final QuoteListAdapter holder;
    public final int position;

    @Override
    public final void onClick(View view) {
        QuoteListAdapter holder = this.holder;
        int position = this.position;
        // holder.itemListener must be a PanelCallbackBridge, or the cast throws. A null callback
        // makes the tap do nothing.
        QuotesDialog.QuoteCallback callback = ((PanelCallbackBridge) holder.itemListener).owner.listener;
        if (callback != null) {
            QuotesDialog dialog = callback.outer;
            // query is stored on the dialog before the listener reads it back and before dismiss.
            dialog.query = dialog.quotesByCategory.get(dialog.selectedTab).get(position);

            QuotesDialog quotesDialog = callback.outer;
            QuotesDialog.QuoteSelectListener listener = quotesDialog.listener;
            String qry = quotesDialog.query;

            listener.onQuoteSelected(qry);
            callback.outer.dismiss();
        }
    }

    public ItemPickClickListener(QuoteListAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }
}
