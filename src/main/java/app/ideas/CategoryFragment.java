package app.ideas;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;

import d.n.c.m_2;

import java.util.ArrayList;
import java.util.List;

import n.b0;
import n.d_2;

import app.dialog.TattooApiService;
import app.ads.AdManager;
import app.tattoo.adapter.IdeasAdapter;
import app.util.AppUtils;

import jalteno.fonttattoo.tattoodesign.model.TattooIdeasModel;
import jalteno.tattoomaker.fonttattoodesign.R;

public class CategoryFragment extends m_2 {

    public Context context;
    public CategoryFragment() {
        // Required empty public constructor
    }
    public CategoryFragment(Context context) {
        this.context = context;
    }
    @Override
    public void R(Context context) {
        super.R(context);
        this.context = context;
    }
    public TextView messageText,retryButton;
    public ConstraintLayout noDataLayout,noInternetLayout;
    public RecyclerView ideasList;
    public ShimmerFrameLayout shimmerLayout;
    public IdeasAdapter adapter;
    public List<TattooIdeasModel> ideas = null;
    public List<TattooIdeasModel.Dir> dirs = null;
    public ArrayList<String> names = null;
    public b0 apiClient;

    @Override
    public View X(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.category_fragment, container, false);
        AdManager.showNativeAd(context,CategoryFragment.this,rootView.findViewById(R.id.fl_native_small_placeholder),true);

        ideasList = rootView.findViewById(R.id.rv_creation_list);
        noDataLayout = rootView.findViewById(R.id.data_not_foundSticker);
        noInternetLayout =  rootView.findViewById(R.id.no_internetSticker);
        messageText =  rootView.findViewById(R.id.materialTextViewSticker);
        retryButton =  rootView.findViewById(R.id.btn_internet_retry);
        shimmerLayout = rootView.findViewById(R.id.shimmer_view_container);

        dirs = new ArrayList<>();
        names = new ArrayList<>();
        adapter = new IdeasAdapter(context, names, dirs, new IdeasAdapter.IdeasListener() {
        });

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

        loadIdeas();
        return rootView;

    }

    public void loadIdeas() {
        if (AppUtils.isNetworkAvailable((Activity) context)) {
            if(noInternetLayout.getVisibility() == View.VISIBLE)
            {
                noInternetLayout.setVisibility(View.GONE);
            }
            if(noDataLayout.getVisibility() == View.VISIBLE)
            {
                noDataLayout.setVisibility(View.GONE);
            }
            shimmerLayout.b();
            if(apiClient == null)
            {
                j.n0.a logging = new j.n0.a();
                logging.b_3 = j.n0.a.a_2.NONE;
                j.b0.a httpClient = new j.b0.a();
                httpClient.a(logging);
                j.b0 okHttpClient = new j.b0(httpClient);
                b0.b builder = new b0.b();
                builder.c(okHttpClient);
                builder.a("https://api.example");
                builder.d.add(n.g0.a.a.c());
                apiClient = builder.b();
            }
            TattooApiService apiService = apiClient.b(TattooApiService.class);
            d_2<List<TattooIdeasModel>> call = apiService.searchIdeas("YOUR_API_KEY");
            call.a0(new CategoryCallback(CategoryFragment.this));
        } else {
            if(shimmerLayout.m)
            {
                shimmerLayout.setVisibility(View.GONE);
                shimmerLayout.c();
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

}
