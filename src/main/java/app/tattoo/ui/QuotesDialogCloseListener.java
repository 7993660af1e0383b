/*
 * Each click calls loadQuotes(true) on the quotes dialog it was built with.
 */
package app.tattoo.ui;

import android.view.View;

public final class QuotesDialogCloseListener implements View.OnClickListener {
    public final QuotesDialog dialog;

    @Override
    public final void onClick(View view) {
        this.dialog.loadQuotes(true);
    }

    public QuotesDialogCloseListener(QuotesDialog quotesDialog) {
        this.dialog = quotesDialog;
    }
}
