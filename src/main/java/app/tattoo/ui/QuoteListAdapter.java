/*
 * Shows a list of quote strings in a RecyclerView, inflating one tattoo_item_quote row per entry
 * and putting the string into its quote_text view. Each bind gives the row a new
 * ItemPickClickListener built from this adapter and the row's position, so the listener can reach
 * both the quote list and itemListener through the adapter's public fields. A null list shows no
 * rows.
 */
package app.tattoo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jalteno.tattoomaker.fonttattoodesign.R;

/**
 * The quotes of one category, one row each. Tapping a row hands that quote to the quotes dialog
 * through ItemPickClickListener.
 */
public class QuoteListAdapter extends RecyclerView.Adapter<QuoteListAdapter.QuoteHolder> {

    /**
     * Marker type. ItemPickClickListener casts it to PanelCallbackBridge to reach the page.
     */
    public interface Callback {
    }

    public final Context context;
    /**
     * Not final, so the list can be replaced, but the adapter must then be notified before the
     * rows change.
     */
    public ArrayList<String> quotes;
    public final Callback itemListener;

    public QuoteListAdapter(Context context, ArrayList<String> quotes, Callback itemListener) {
        this.context = context;
        this.quotes = quotes;
        this.itemListener = itemListener;
    }

    @Override
    public QuoteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QuoteHolder(LayoutInflater.from(context).inflate(R.layout.tattoo_item_quote, parent, false));
    }

    @Override
    public void onBindViewHolder(QuoteHolder holder, int position) {
        holder.quoteText.setText(quotes.get(position));
        // The listener keeps the position from bind time, and each rebind of the holder replaces
        // the old listener with a new one.
        holder.itemView.setOnClickListener(new ItemPickClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        return quotes != null ? quotes.size() : 0;
    }

    public static class QuoteHolder extends RecyclerView.ViewHolder {
        public final TextView quoteText;

        public QuoteHolder(View view) {
            super(view);
            quoteText = view.findViewById(R.id.quote_text);
        }
    }
}
