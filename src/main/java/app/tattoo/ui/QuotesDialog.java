/*
 * Dialog that fetches categorised quotes with Retrofit and shows them as tabs over a ViewPager2,
 * one page per category. The constructor inflates the layout, links tab and page selection through
 * selectedTab, and starts the first load. loadQuotes checks connectivity, builds the client once
 * and enqueues the request; QuotesLoadCallback fills the category lists and posts
 * QuotesAdapterSetup, which builds the pager adapter from them. The shimmer, not-found and
 * no-internet layouts show the loading, empty and offline states.
 */
package app.tattoo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import app.dialog.TattooApiService;
import app.util.AppUtils;

import jalteno.fonttattoo.tattoodesign.model.TattooCategoryQuotesModel;
import jalteno.tattoomaker.fonttattoodesign.R;

public class QuotesDialog extends AlertDialog {
    /**
     * Must be an Activity for loadQuotes and a FragmentActivity for the adapter setup; either cast
     * fails otherwise.
     */
    public Context context;
    public ShimmerFrameLayout shimmerLayout;
    public ConstraintLayout notFoundLayout, noInternetLayout;
    public TextView internetRetryButton, dataRetryButton;
    public TabLayout tabLayout;
    public List<TattooCategoryQuotesModel> categories = null;
    public ViewPager2 viewPager;
    public QuotesPagerAdapter pagerAdapter;
    /**
     * Current page index, written by both the page and tab listeners and handed to the pager
     * adapter when it is built.
     */
    public int selectedTab = 0;
    public String query = "";

    public OkHttpClient httpClient;
    public HttpLoggingInterceptor loggingInterceptor;
    public Retrofit retrofit;
    public TattooApiService apiService;
    public Call<List<TattooCategoryQuotesModel>> quotesCall;
    public final QuoteSelectListener listener;
    public ArrayList<String> categoryNames;
    /**
     * Passed to the pager adapter as its quote callback.
     */
    public QuoteCallback callback = new QuoteCallback() {
    };


    /**
     * categoryNames and quotesByCategory run parallel to the tabs: entry i holds the name and
     * quotes for tab i.
     */
    public List<List<String>> quotesByCategory;
    public QuotesDialog(Context context, QuoteSelectListener listener) {
        super(context, R.style.DialogThemeEdit);
        this.context = context;
        this.listener = listener;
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
        // Swiping selects the matching tab and picking a tab moves the pager, so the two stay in
        // step whichever the user touches.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int i) {
                selectedTab = i;
                tabLayout.selectTab(tabLayout.getTabAt(i), true);

            }
        });
        TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
                viewPager.setCurrentItem(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        // register the tab listener only once
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        internetRetryButton.setOnClickListener(new QuotesDialogCloseListener(this));
        dataRetryButton.setOnClickListener(new QuotesDialogDismissListener(this));

        // The lists must exist before loadQuotes, because the load callback clears and appends to
        // them.
        categories = new ArrayList<>();
        quotesByCategory = new ArrayList<>();
        categoryNames = new ArrayList<>();
        loadQuotes(true);
    }

    /**
     * Starts an asynchronous fetch with the shimmer shown when a network is available; otherwise
     * only the no-internet layout is shown. refresh goes to QuotesLoadCallback, which clears
     * existing tabs and lists first when it is true.
     */
    public void loadQuotes(boolean refresh) {

        if(AppUtils.isNetworkAvailable((Activity) context)) {
            if (noInternetLayout.getVisibility() == View.VISIBLE)
                noInternetLayout.setVisibility(View.GONE);
            if (notFoundLayout.getVisibility() == View.VISIBLE)
                notFoundLayout.setVisibility(View.GONE);

            shimmerLayout.setVisibility(View.VISIBLE);
            shimmerLayout.startShimmer();

            // The Retrofit client is built on the first call only and reused by later calls.
            if(retrofit == null){
                loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                clientBuilder.addInterceptor(loggingInterceptor);
                httpClient = clientBuilder.build();
                Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
                retrofitBuilder.client(httpClient);
                retrofitBuilder.baseUrl(TattooApiService.baseUrl("https://api.example"));
                // Retrofit delivers callbacks through this executor, so QuotesLoadCallback runs on
                // the main thread and can touch views.
                retrofitBuilder.callbackExecutor(ContextCompat.getMainExecutor(context));
                retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
                retrofit = retrofitBuilder.build();
            }

            apiService = retrofit.create(TattooApiService.class);

            quotesCall = apiService.searchQuotes("API_KEY_PLACEHOLDER");

            // enqueue returns at once; the shimmer keeps running until QuotesLoadCallback handles
            // a response or failure.
            quotesCall.enqueue(new QuotesLoadCallback(this, refresh));
        }else{
            if(shimmerLayout.isShimmerVisible()){
                shimmerLayout.setVisibility(View.GONE);
                shimmerLayout.stopShimmer();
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

    /**
     * Receives the quote picked in the dialog.
     */
    public static interface QuoteSelectListener {
        void onQuoteSelected(String quote);
    }

    /**
     * Handed to every page; a tapped quote reaches this dialog through outer.
     */
    public class QuoteCallback {
        public final QuotesDialog outer = QuotesDialog.this;
    }
}
