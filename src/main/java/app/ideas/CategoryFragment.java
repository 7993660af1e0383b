/*
 * Shows a list of tattoo idea categories fetched from a remote API, with a shimmer placeholder
 * while loading and separate views for no data and no network. onCreateView binds the views,
 * creates empty names and dirs lists with an IdeasAdapter over them, then calls loadIdeas. The
 * message text and the retry button both call loadIdeas again. loadIdeas checks connectivity,
 * builds the Retrofit client on first use and enqueues a request whose CategoryCallback writes the
 * results back into this fragment's public fields.
 */
package app.ideas;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import app.dialog.TattooApiService;
import app.ads.AdManager;
import app.tattoo.adapter.IdeasAdapter;
import app.util.AppUtils;

import jalteno.fonttattoo.tattoodesign.model.TattooIdeasModel;
import jalteno.tattoomaker.fonttattoodesign.R;

public class CategoryFragment extends Fragment {

    /**
     * Set by the second constructor and replaced in onAttach. loadIdeas casts it to Activity, so
     * it must be the host activity.
     */
    public Context context;
    /**
     * The framework re-creates fragments through this constructor; context then comes only from
     * onAttach.
     */
    public CategoryFragment() {
        // Required empty public constructor
    }
    public CategoryFragment(Context context) {
        this.context = context;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
    public TextView messageText,retryButton;
    public ConstraintLayout noDataLayout,noInternetLayout;
    public RecyclerView ideasList;
    public ShimmerFrameLayout shimmerLayout;
    public IdeasAdapter adapter;
    /**
     * ideas holds the raw response body. dirs and names are the parallel lists derived from it,
     * and they stay null until onCreateView runs.
     */
    public List<TattooIdeasModel> ideas = null;
    public List<TattooIdeasModel.Dir> dirs = null;
    public ArrayList<String> names = null;
    /**
     * Built once, on the first online load, and reused by every later retry.
     */
    public Retrofit apiClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.category_fragment, container, false);
        AdManager.showNativeAd(context,CategoryFragment.this,rootView.findViewById(R.id.fl_native_small_placeholder),true);

        ideasList = rootView.findViewById(R.id.rv_creation_list);
        noDataLayout = rootView.findViewById(R.id.data_not_foundSticker);
        noInternetLayout =  rootView.findViewById(R.id.no_internetSticker);
        messageText =  rootView.findViewById(R.id.materialTextViewSticker);
        retryButton =  rootView.findViewById(R.id.btn_internet_retry);
        shimmerLayout = rootView.findViewById(R.id.shimmer_view_container);

        // The lists are created before the adapter so that the adapter starts with these same
        // empty lists, which CategoryCallback later clears and refills.
        dirs = new ArrayList<>();
        names = new ArrayList<>();
        adapter = new IdeasAdapter(context, names, dirs, new CategoryIdeasTarget(this));

        ideasList.setAdapter(adapter);

        messageText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                loadIdeas();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                loadIdeas();
            }
        });

        // Every time the view is created, a fresh load starts at once.
        loadIdeas();
        return rootView;

    }

    public void loadIdeas() {
        // The cast throws if context is not an Activity.
        if (AppUtils.isNetworkAvailable((Activity) context)) {
            if(noInternetLayout.getVisibility() == View.VISIBLE)
            {
                noInternetLayout.setVisibility(View.GONE);
            }
            if(noDataLayout.getVisibility() == View.VISIBLE)
            {
                noDataLayout.setVisibility(View.GONE);
            }
            shimmerLayout.startShimmer();
            if(apiClient == null)
            {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                // Level NONE makes the interceptor log nothing.
                logging.setLevel(HttpLoggingInterceptor.Level.NONE);
                OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
                httpClient.addInterceptor(logging);
                OkHttpClient okHttpClient = httpClient.build();
                Retrofit.Builder builder = new Retrofit.Builder();
                builder.client(okHttpClient);
                // Answers are handled on the main thread (Retrofit does so by itself only on Dalvik).
                builder.callbackExecutor(ContextCompat.getMainExecutor(context));
                builder.baseUrl(TattooApiService.baseUrl("https://api.example"));
                builder.addConverterFactory(GsonConverterFactory.create());
                apiClient = builder.build();
            }
            // A new service proxy is created on each load from the cached client.
            TattooApiService apiService = apiClient.create(TattooApiService.class);
            Call<List<TattooIdeasModel>> call = apiService.searchIdeas("YOUR_API_KEY");
            // Because of the main-thread executor set above, CategoryCallback may touch views
            // directly.
            call.enqueue(new CategoryCallback(CategoryFragment.this));
        } else {
            // When offline, the shimmer and the no-data view are hidden and only the no-internet
            // view is shown.
            if(shimmerLayout.isShimmerVisible())
            {
                shimmerLayout.setVisibility(View.GONE);
                shimmerLayout.stopShimmer();
            }
            if(noDataLayout.getVisibility() == View.VISIBLE)
            {
                noDataLayout.setVisibility(View.GONE);
            }
            if(noInternetLayout.getVisibility() == View.GONE)
            {
                noInternetLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * The list's tap target: IdeasCategoryClickListener opens the tapped category through owner.
     */
    public static class CategoryIdeasTarget implements IdeasAdapter.IdeasListener {
        /**
         * The fragment whose list taps this target handles.
         */
        public final CategoryFragment owner;

        public CategoryIdeasTarget(CategoryFragment owner) {
            this.owner = owner;
        }
    }
}
