/*
 * Gives ViewPager2 one QuotesFragment per category name. Each page is built on demand, with an
 * arguments bundle holding its category name, the shared selectedTab value and a copy of that
 * category's quotes. names and quotes are matched by index, so quotes needs at least as many
 * entries as names. The page count comes from names alone.
 */
package app.tattoo.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One QuotesFragment page per quote category, in the order of the tabs.
 */
public class QuotesPagerAdapter extends FragmentStateAdapter {
    public final Context context;
    public final QuotesDialog.QuoteCallback callback;
    public final ArrayList<String> names;
    public final int selectedTab;
    public final List<List<String>> quotes;

    public QuotesPagerAdapter(Context context, FragmentManager fragmentManager, QuotesDialog.QuoteCallback callback,
                              ArrayList<String> names, int selectedTab, List<List<String>> quotes, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
        this.context = context;
        this.callback = callback;
        this.names = names;
        this.selectedTab = selectedTab;
        this.quotes = quotes;
    }

    @Override
    public Fragment createFragment(int position) {
        QuotesFragment fragment = new QuotesFragment(context, callback);
        Bundle arguments = new Bundle();
        arguments.putString("category_name", names.get(position));
        arguments.putInt("selected_position", selectedTab);
        // The quotes are copied into an ArrayList because putStringArrayList takes only that type,
        // so each page holds its own list.
        arguments.putStringArrayList("category_data", new ArrayList<>(quotes.get(position)));
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return names.size();
    }
}
