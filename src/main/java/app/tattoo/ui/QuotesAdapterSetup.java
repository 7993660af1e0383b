package app.tattoo.ui;

import androidx.fragment.app.FragmentActivity;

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
        // The dialog's context must be a FragmentActivity; its fragment manager and lifecycle
        // host the pages.
        dialog.pagerAdapter = new QuotesPagerAdapter(dialog.context, ((FragmentActivity) dialog.context).getSupportFragmentManager(),
                dialog.callback, dialog.categoryNames, dialog.selectedTab, dialog.quotesByCategory,
                ((FragmentActivity) dialog.context).getLifecycle());

        dialog.viewPager.setAdapter(dialog.pagerAdapter);
    }
}
