package app.tattoo.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import jalteno.fonttattoo.tattoodesign.model.TattooCategoryQuotesModel;

/**
 * Handles the quotes response for a QuotesDialog. It builds one tab and one name per category,
 * collects each category's quotes, then attaches the pager adapter.
 */
public class QuotesLoadCallback implements n.f_2<List<TattooCategoryQuotesModel>>{

    public final boolean refresh;
    public final QuotesDialog dialog;
    public QuotesLoadCallback(QuotesDialog dialog, boolean refresh){
        this.dialog = dialog;
        this.refresh = refresh;
    }

    @Override
    public void a(n.d_2<List<TattooCategoryQuotesModel>> call, n.a0<List<TattooCategoryQuotesModel>> response) {

        if(response.a() && response.b != null){
            int i=0;

            // On refresh, tabs and names are rebuilt from scratch rather than appended.
            if(refresh)
            {
                dialog.tabLayout.k();
                dialog.categoryNames.clear();
            }

            dialog.categories = response.b;

            if(dialog.categories != null && dialog.categories.size() > 0) {
                dialog.notFoundLayout.setVisibility(View.GONE);

                // Tabs and categoryNames follow the response order, so index i of each refers to
                // the same category.
                for(i = 0; i < dialog.categories.size(); i++) {
                    dialog.tabLayout.a(dialog.tabLayout.i().a(dialog.categories.get(i).getCategory()),
                            dialog.tabLayout.k.isEmpty());

                    dialog.categoryNames.add(dialog.categories.get(i).getCategory());
                }
            } else {
                Toast.makeText(dialog.getContext(), "Data not found.", Toast.LENGTH_SHORT).show();
                dialog.notFoundLayout.setVisibility(View.VISIBLE);
            }

            if(dialog.categories != null && dialog.categories.size() > 0) {
                for(i = 0; i < dialog.categories.size(); i++) {
                    dialog.quotesByCategory.add(dialog.categories.get(i).getQuotes());
                }

                // The adapter is attached in a task posted to the main looper, after tabs and
                // quote lists are filled.
                new Handler(Looper.getMainLooper())
                        .post(
                                new QuotesAdapterSetup(dialog)
                        );

            } else {
                Toast.makeText(dialog.getContext(), "Data not found.", Toast.LENGTH_SHORT).show();
            }

            // The shimmer fades out over 1000 ms.
            dialog.shimmerLayout.animate().alpha(0.0f).setDuration(1000);
            dialog.shimmerLayout.c();
        } else {
            if(dialog.shimmerLayout.m){
                dialog.shimmerLayout.setVisibility(View.GONE);
                dialog.shimmerLayout.c();
            }
            if(dialog.noInternetLayout.getVisibility() == View.VISIBLE)
                dialog.noInternetLayout.setVisibility(View.GONE);
            if(dialog.notFoundLayout.getVisibility() == View.GONE)
                dialog.notFoundLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void b(n.d_2<List<TattooCategoryQuotesModel>> call, Throwable t) {
        if(dialog.shimmerLayout.m){
            dialog.shimmerLayout.setVisibility(View.GONE);
            dialog.shimmerLayout.c();
        }
        if(dialog.noInternetLayout.getVisibility() == View.VISIBLE)
            dialog.noInternetLayout.setVisibility(View.GONE);
        if(dialog.notFoundLayout.getVisibility() == View.GONE)
            dialog.notFoundLayout.setVisibility(View.VISIBLE);

        // The call is cancelled after a failure.
        call.cancel();

        Log.e("server", " t : "+t);

    }
}
