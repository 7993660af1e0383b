package app.tattoo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.dialog.TattooApiService;
import app.util.AppUtils;

import jalteno.fonttattoo.tattoodesign.model.TattooCategoryQuotesModel;
import jalteno.tattoomaker.fonttattoodesign.R;

/**
 * A dialog that loads quote categories from the quotes API. Each category becomes one tab and one
 * pager page. It shows shimmer, not-found or no-internet views depending on the outcome.
 */
public class QuotesDialog extends AlertDialog {
    public Context context;
    public ShimmerFrameLayout shimmerLayout;
    public ConstraintLayout notFoundLayout, noInternetLayout;
    public TextView internetRetryButton, dataRetryButton;
    public TabLayout tabLayout;
    /**
     * Each successful load replaces this list with the response body.
     */
    public List<TattooCategoryQuotesModel> categories = null;
    public ViewPager2 viewPager;
    public QuotesPagerAdapter pagerAdapter;
    /**
     * This is the page index both the tabs and the pager follow. It is also handed to the pager
     * adapter when the adapter is built.
     */
    public int selectedTab = 0;
    public String query = "";

    public j.b0 httpClient;
    public j.n0.a loggingInterceptor;
    public n.b0 retrofit;
    public TattooApiService apiService;
    public n.d_2<List<TattooCategoryQuotesModel>> quotesCall;
    public final QuoteSelectListener listener;
    public ArrayList<String> categoryNames;
    /**
     * An empty implementation, passed to the pager adapter as its quote callback.
     */
    public QuoteCallback callback = new QuoteCallback() {
    };


    public List<List<String>> quotesByCategory;
    public QuotesDialog(Context context, QuoteSelectListener listener) {
        super(context, R.style.DialogThemeEdit);
        this.context = context;
        this.listener = listener;
        // The view is inflated and attached here, in the constructor. This is why every field
        // below is available before onCreate.
        View view = getLayoutInflater().inflate(R.layout.tattoo_quotes_dialog, null);
        setView(view);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        shimmerLayout = view.findViewById(R.id.shimmer_view_container);
        notFoundLayout = view.findViewById(R.id.cl_not_found);
        noInternetLayout = view.findViewById(R.id.cl_no_internet);
        internetRetryButton = view.findViewById(R.id.btn_internet_retry);
        dataRetryButton = view.findViewById(R.id.btn_data_retry);

        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        // Swipes update selectedTab. The tab listener below does the reverse, so the pager and the
        // tabs stay on the same index.
        viewPager.m.a.add(new ViewPager2.e_2() {
            @Override
            public void c(int i) {
                selectedTab = i;
                tabLayout.l(tabLayout.g(i), true);

            }
        });
        TabLayout.d_2 tabSelectedListener = new TabLayout.d_2() {
            @Override
            public void c(TabLayout.g_2 tab) {
                selectedTab = tab.d;
                viewPager.setCurrentItem(tab.d);
            }
            @Override
            public void a(TabLayout.g_2 tab) {

            }

            @Override
            public void b(TabLayout.g_2 tab) {

            }
        };
        // register the tab listener only once
        if (!jalteno.tattoomaker.fonttattoodesign.R.contains(tabSelectedListener)) {
            jalteno.tattoomaker.fonttattoodesign.R.add(tabSelectedListener);
        }
        internetRetryButton.setOnClickListener(new QuotesDialogCloseListener(this));
        dataRetryButton.setOnClickListener(new QuotesDialogDismissListener(this));

        // These lists must exist before loadQuotes, because the response callback writes into
        // them.
        categories = new ArrayList<>();
        quotesByCategory = new ArrayList<>();
        categoryNames = new ArrayList<>();
        // Loading starts as soon as the dialog is constructed, not when it is shown.
        loadQuotes(true);
    }

    /**
     * The context must be an Activity, or the cast below throws. With no network, nothing is
     * requested; only the no-internet view is shown.
     */
    public void loadQuotes(boolean refresh) {

        if(AppUtils.isNetworkAvailable((Activity) context)) {
            if (noInternetLayout.getVisibility() == View.VISIBLE)
                noInternetLayout.setVisibility(View.GONE);
            if (notFoundLayout.getVisibility() == View.VISIBLE)
                notFoundLayout.setVisibility(View.GONE);

            shimmerLayout.b();

            // The client and Retrofit instance are built once and reused on every retry. Only the
            // service and the call are recreated.
            if(retrofit == null){
                loggingInterceptor = new j.n0.a();
                loggingInterceptor.b_3 = j.n0.a.a_2.NONE;

                j.b0.a clientBuilder = new j.b0.a();
                clientBuilder.a(loggingInterceptor);
                httpClient = new j.b0(clientBuilder);
                n.b0.b retrofitBuilder = new n.b0.b();
                retrofitBuilder.c(httpClient);
                retrofitBuilder.a("https://api.example");
                retrofitBuilder.d.add(n.g0.a.a.c());
                retrofit = retrofitBuilder.b();
            }

            apiService = retrofit.b(TattooApiService.class);

            quotesCall = apiService.searchQuotes("API_KEY_PLACEHOLDER");

            // The response is handled by QuotesLoadCallback. When refresh is true, existing tabs
            // and names are cleared first.
            quotesCall.a0(new QuotesLoadCallback(this, refresh));
        }else{
            // Offline: stop the shimmer and show only the no-internet view.
            if(shimmerLayout.m){
                shimmerLayout.setVisibility(View.GONE);
                shimmerLayout.c();
            }
            if(notFoundLayout.getVisibility() == View.VISIBLE)
                notFoundLayout.setVisibility(View.GONE);
            if (noInternetLayout.getVisibility() == View.GONE)
                noInternetLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public static interface QuoteSelectListener {
    }

    public static interface QuoteCallback {

    }
}
