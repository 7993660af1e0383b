package app.tattoo.ui;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

/**
 * Builds and attaches the quotes pager adapter. It runs on the main looper after the response
 * lists are filled.
 */
public class QuotesAdapterSetup implements Runnable{

    public final QuotesDialog dialog;
    public QuotesAdapterSetup(QuotesDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // The dialog's context must be a TattooMainActivity; its fragment manager and lifecycle
        // host the pages.
        dialog.pagerAdapter = new QuotesPagerAdapter(dialog.context, ((TattooMainActivity) dialog.context).getSupportFragmentManager(),
                dialog.callback, dialog.categoryNames, dialog.selectedTab, dialog.quotesByCategory,
                ((TattooMainActivity) dialog.context).getLifecycle());

        dialog.viewPager.setAdapter(dialog.pagerAdapter);
    }
}
