/*
 * Retrofit callback for the quotes request that fills QuotesDialog's tabs and lists. A successful
 * response with data adds one tab and one name per category, collects each category's quotes in
 * the same order, and posts QuotesAdapterSetup to build the pager. An empty list shows a toast and
 * the not-found layout, and an error status, null body or network failure shows the not-found
 * layout. The shimmer stops in every case.
 */
package app.tattoo.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import jalteno.fonttattoo.tattoodesign.model.TattooCategoryQuotesModel;

public class QuotesLoadCallback implements Callback<List<TattooCategoryQuotesModel>>{

    public final boolean refresh;
    public final QuotesDialog dialog;
    public QuotesLoadCallback(QuotesDialog dialog, boolean refresh){
        this.dialog = dialog;
        this.refresh = refresh;
    }

    @Override
    public void onResponse(Call<List<TattooCategoryQuotesModel>> call, Response<List<TattooCategoryQuotesModel>> response) {

        if(response.isSuccessful() && response.body() != null){
            int i=0;

            // With refresh set, earlier tabs and lists are cleared so a reload does not duplicate
            // categories.
            if(refresh)
            {
                dialog.tabLayout.removeAllTabs();
                dialog.categoryNames.clear();
                dialog.quotesByCategory.clear();
            }

            dialog.categories = response.body();

            if(dialog.categories != null && dialog.categories.size() > 0) {
                dialog.notFoundLayout.setVisibility(View.GONE);

                // addTab selects a tab only when the bar is empty, so of 3 categories only tab 0
                // starts selected.
                for(i = 0; i < dialog.categories.size(); i++) {
                    dialog.tabLayout.addTab(dialog.tabLayout.newTab().setText(dialog.categories.get(i).getCategory()),
                            dialog.tabLayout.getTabCount() == 0);

                    dialog.categoryNames.add(dialog.categories.get(i).getCategory());
                }
            } else {
                Toast.makeText(dialog.getContext(), "Data not found.", Toast.LENGTH_SHORT).show();
                dialog.notFoundLayout.setVisibility(View.VISIBLE);
            }

            // Quotes go in the order the names were added, so entry i in quotesByCategory belongs
            // to tab i.
            if(dialog.categories != null && dialog.categories.size() > 0) {
                for(i = 0; i < dialog.categories.size(); i++) {
                    dialog.quotesByCategory.add(dialog.categories.get(i).getQuotes());
                }

                // The adapter is built in a later main-thread message, after the lists are
                // complete.
                new Handler(Looper.getMainLooper())
                        .post(
                                new QuotesAdapterSetup(dialog)
                        );

            }

            // Reached for an empty list too; the shimmer fades to zero alpha over 1000 ms but
            // keeps its visibility.
            dialog.shimmerLayout.animate().alpha(0.0f).setDuration(1000);
            dialog.shimmerLayout.stopShimmer();
        } else {
            // An error status or null body ends the loading and shows the not-found layout.
            if(dialog.shimmerLayout.isShimmerVisible()){
                dialog.shimmerLayout.setVisibility(View.GONE);
                dialog.shimmerLayout.stopShimmer();
            }
            if(dialog.noInternetLayout.getVisibility() == View.VISIBLE)
                dialog.noInternetLayout.setVisibility(View.GONE);
            if(dialog.notFoundLayout.getVisibility() == View.GONE)
                dialog.notFoundLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFailure(Call<List<TattooCategoryQuotesModel>> call, Throwable t) {
        if(dialog.shimmerLayout.isShimmerVisible()){
            dialog.shimmerLayout.setVisibility(View.GONE);
            dialog.shimmerLayout.stopShimmer();
        }
        if(dialog.noInternetLayout.getVisibility() == View.VISIBLE)
            dialog.noInternetLayout.setVisibility(View.GONE);
        if(dialog.notFoundLayout.getVisibility() == View.GONE)
            dialog.notFoundLayout.setVisibility(View.VISIBLE);

        // The call is cancelled after a failure and not retried here.
        call.cancel();

        Log.e("server", " t : "+t);

    }
}
