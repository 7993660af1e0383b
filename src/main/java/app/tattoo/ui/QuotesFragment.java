/*
 * Shows one category's quotes in a list, or a not-found panel when the fragment has no arguments.
 * The list comes from the "category_data" argument and goes to a QuoteListAdapter. That adapter is
 * bound to the RecyclerView, which plays an entrance animation.
 */
package app.tattoo.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;


import java.util.ArrayList;

import jalteno.tattoomaker.fonttattoodesign.R;

public class QuotesFragment extends Fragment {
    public Context context;
    public QuotesDialog.QuoteCallback listener;
    public QuoteListAdapter adapter;
    public ArrayList<String> categoryData;
    public RecyclerView recyclerView;
    public ConstraintLayout notFoundView;

    /**
     * The system rebuilds a kept page with this constructor: context then comes from the inflater,
     * and listener stays null.
     */
    public QuotesFragment() {
    }

    public QuotesFragment(Context context, QuotesDialog.QuoteCallback listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tattoo_fragment_quotes, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_category_data);
        notFoundView = (ConstraintLayout) v.findViewById(R.id.cl_category_data_not_found);
        Bundle bundle = getArguments();
        // With no arguments, categoryData stays null, yet the adapter below is still built and
        // bound to the hidden list with that null.
        if (bundle == null) {
            this.recyclerView.setVisibility(View.GONE);
            this.notFoundView.setVisibility(View.VISIBLE);
        } else {
            this.recyclerView.setVisibility(View.VISIBLE);
            this.notFoundView.setVisibility(View.GONE);
            bundle.getString("category_name");
            bundle.getInt("selected_position");
            this.categoryData = bundle.getStringArrayList("category_data");
        }
        // This has to run before the adapter and the animation loader, because both take this
        // context.
        if (this.context == null) this.context = inflater.getContext();
        this.adapter = new QuoteListAdapter(this.context, this.categoryData, new PanelCallbackBridge(this));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(this.adapter);
        // Declares that adapter changes never resize the RecyclerView itself, so it can skip
        // remeasuring when items change.
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this.context, R.anim.tattoo_layout_animation_full_up_old));
        QuoteListAdapter quotesAdapter = this.adapter;
        // The list is handed to the adapter a second time, and notifyDataSetChanged() makes it
        // rebind every row.
        quotesAdapter.quotes = this.categoryData;
        quotesAdapter.notifyDataSetChanged();
        // Plays the loaded layout animation on the next layout pass, so the rows animate as they
        // first appear.
        this.recyclerView.scheduleLayoutAnimation();
        return v;
    }
}
