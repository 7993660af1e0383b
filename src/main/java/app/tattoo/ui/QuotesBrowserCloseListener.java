/*
 * Each click asks the quotes browser to load its quotes again with the flag true. The clicked view
 * is not used.
 */
package app.tattoo.ui;

import android.view.View;

import jalteno.tattoomaker.fonttattoodesign.TattooQuotesBrowser;

public final class QuotesBrowserCloseListener implements View.OnClickListener {
    public final TattooQuotesBrowser quotesBrowser;

    @Override
    public final void onClick(View view) {
        this.quotesBrowser.loadQuotes(true);
    }

    public QuotesBrowserCloseListener(TattooQuotesBrowser tattooQuotesBrowser) {
        this.quotesBrowser = tattooQuotesBrowser;
    }
}
