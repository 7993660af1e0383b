/*
 * Each click calls loadQuotes(true) on the stored quotes dialog.
 */
package app.tattoo.ui;

import android.view.View;

public final class QuotesDialogDismissListener implements View.OnClickListener {
    public final QuotesDialog dialog;

    @Override
    public final void onClick(View view) {
        this.dialog.loadQuotes(true);
    }

    public QuotesDialogDismissListener(QuotesDialog quotesDialog) {
        this.dialog = quotesDialog;
    }
}
