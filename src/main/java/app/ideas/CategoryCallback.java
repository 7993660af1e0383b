/*
 * Fills a CategoryFragment's idea list from the API answer and switches the fragment's placeholder
 * views to match. A successful, non-empty body rebuilds the fragment's names and dirs lists,
 * points its adapter at them and replays the list's layout animation. An empty body shows the
 * no-data view. It reads and writes the fragment's public fields directly, so the fragment's
 * onCreateView must already have created its views, lists and adapter. An unsuccessful response
 * and onFailure make the same view changes.
 */
package app.ideas;

import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import jalteno.fonttattoo.tattoodesign.model.TattooIdeasModel;
import jalteno.tattoomaker.fonttattoodesign.R;

public class CategoryCallback implements Callback<List<TattooIdeasModel>> {

    public final CategoryFragment fragment;

    public CategoryCallback(CategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Call<List<TattooIdeasModel>> call, Response<List<TattooIdeasModel>> response) {
        // A successful response with a null body goes to the else branch, the same as an HTTP
        // error.
        if (response.isSuccessful() && response.body() != null) {
            fragment.ideas = response.body();
            if (fragment.ideas.size() > 0) {
                // The lists are cleared in place, not replaced, so the adapter's lists stay the
                // same objects and a repeated load does not append duplicates.
                fragment.dirs.clear();
                fragment.names.clear();
                for (int i = 0; i < fragment.ideas.size(); i++) {
                    fragment.names.add(fragment.ideas.get(i).getName());
                    // Only the first Dir of each idea is kept, so names and dirs stay the same
                    // length and index i in both refers to the same idea.
                    fragment.dirs.add(fragment.ideas.get(i).getDir().get(0));
                }
                // If loading or setting the animation throws, the catch block still hands the
                // lists to the adapter and refreshes it, just without animation.
                try {
                    LayoutAnimationController controller;
                    controller = AnimationUtils.loadLayoutAnimation(fragment.context, R.anim.tattoo_layout_animation_full_up);
                    fragment.ideasList.setLayoutAnimation(controller);
                    fragment.adapter.names = fragment.names;
                    fragment.adapter.items = fragment.dirs;
                    fragment.adapter.notifyDataSetChanged();
                    fragment.ideasList.scheduleLayoutAnimation();
                } catch (Exception e) {
                    fragment.adapter.names = fragment.names;
                    fragment.adapter.items = fragment.dirs;
                    fragment.adapter.notifyDataSetChanged();
                }
            }else {
                // An empty list leaves the idea list unchanged, but the shimmer below is still
                // faded out.
                if(fragment.noDataLayout.getVisibility() == View.GONE)
                {
                    fragment.noDataLayout.setVisibility(View.VISIBLE);
                }
            }
            // This fades the shimmer to alpha 0 over 1000 ms but leaves it VISIBLE, unlike the
            // error paths, which set it to GONE.
            fragment.shimmerLayout.animate().alpha(0f).setDuration(1000);
            fragment.shimmerLayout.stopShimmer();
        }else {

            // The shimmer is hidden only while it is still showing, so an earlier hide is not
            // repeated.
            if(fragment.shimmerLayout.isShimmerVisible())
            {
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.shimmerLayout.stopShimmer();
            }
            if(fragment.noInternetLayout.getVisibility() == View.VISIBLE)
            {
                fragment.noInternetLayout.setVisibility(View.GONE);
            }
            if(fragment.noDataLayout.getVisibility() == View.GONE)
            {
                fragment.noDataLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFailure(Call<List<TattooIdeasModel>> call, Throwable t) {
        if(fragment.shimmerLayout.isShimmerVisible())
        {
            fragment.shimmerLayout.setVisibility(View.GONE);
            fragment.shimmerLayout.stopShimmer();
        }
        if(fragment.noInternetLayout.getVisibility() == View.VISIBLE)
        {
            fragment.noInternetLayout.setVisibility(View.GONE);
        }
        if(fragment.noDataLayout.getVisibility() == View.GONE)
        {
            fragment.noDataLayout.setVisibility(View.VISIBLE);
        }
        call.cancel();
        Log.e("server"," t : " + t);
    }
}
