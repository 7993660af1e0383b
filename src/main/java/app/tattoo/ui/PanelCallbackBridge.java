/*
 * QuoteListAdapter.Callback implementation that holds its owning QuotesFragment and defines no
 * methods.
 */
package app.tattoo.ui;

public class PanelCallbackBridge implements QuoteListAdapter.Callback {
    public final QuotesFragment owner;
    public PanelCallbackBridge(QuotesFragment owner){
        this.owner = owner;
    }
}
