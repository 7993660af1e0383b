/*
 * Retrofit callback for the sticker request that builds the activity's category tab row. A
 * successful, non-empty response stores the models, adds one styled TextView tab per category,
 * selects the first, loads that category's directories into stickerDirs and shows the sticker
 * list. An empty list, error status, null body or network failure stops the shimmer and shows the
 * empty layout instead.
 */
package app.tattoo.ui;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import jalteno.fonttattoo.tattoodesign.model.TattooCategoryStickerModel;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class StickerLoadCallback implements Callback<List<TattooCategoryStickerModel>>{
    public final TattooMainActivity activity;
    public final boolean refresh;
    public StickerLoadCallback(TattooMainActivity activity, boolean refresh){
        this.activity = activity;
        this.refresh = refresh;
    }

    @Override
    public void onResponse(Call<List<TattooCategoryStickerModel>> call, Response<List<TattooCategoryStickerModel>> response) {

        if(response.isSuccessful() && response.body() != null){
            int i=0;

            // Kept on the activity so the tab click listener and other activity code can reach
            // every category.
            activity.stickerModels = response.body();
            if(activity.stickerModels != null && activity.stickerModels.size() > 0){

                // Old tabs are removed first so a reload does not stack a second row.
                activity.stickerCategoryContainer.removeAllViews();

                for(i = 0; i < activity.stickerModels.size(); i++){
                    // Category names are appended to stickerUrls in the same order as the tabs.
                    activity.stickerUrls.add(activity.stickerModels.get(i).getName());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) activity.getResources().getDimension(R.dimen._25sdp));
                    layoutParams.leftMargin = (int) activity.getResources().getDimension(R.dimen._5sdp);
                    layoutParams.rightMargin = (int) activity.getResources().getDimension(R.dimen._5sdp);
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
                    TextView stickerCatTab = new TextView(activity);
                    stickerCatTab.setText(activity.stickerModels.get(i).getName());
                    // The view id is the category's index in stickerModels.
                    stickerCatTab.setId(i);
                    stickerCatTab.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/poppins_regular.ttf"));
                    stickerCatTab.setBackground(activity.getResources().getDrawable(R.drawable.sticker_cat_bg_press_unpress, null));
                    Resources resources = activity.getResources();
                    // API 23 and later use the theme-aware getColor; older versions use the
                    // single-argument form.
                    stickerCatTab.setTextColor(Build.VERSION.SDK_INT >= 23
                            ? resources.getColor(R.color.tattoo_sticker_cat_color, null)
                            : resources.getColor(R.color.tattoo_sticker_cat_color));
                    stickerCatTab.setPadding((int) activity.getResources().getDimension(R.dimen._10sdp), 0, (int) activity.getResources().getDimension(R.dimen._10sdp), 0);
                    stickerCatTab.setGravity(Gravity.CENTER);
                    stickerCatTab.setLayoutParams(layoutParams);
                    stickerCatTab.setOnClickListener(activity.stickerTabClickListener);

                    // Only tab 0 starts selected, with text_color; the rest get a fixed colour,
                    // overriding the one set above.
                    if(i == 0){
                        stickerCatTab.setSelected(true);
                        stickerCatTab.setTextColor(activity.getResources().getColor(R.color.text_color));
                    } else {
                        stickerCatTab.setSelected(false);
                        stickerCatTab.setTextColor(Color.parseColor("#BCBCBC"));
                    }

                    activity.stickerCategoryContainer.addView(stickerCatTab);
                }

                // stickerDirs is replaced with the first category's directories, matching the tab
                // selected above.
                activity.stickerDirs.clear();
                activity.stickerDirs.addAll(activity.stickerModels.get(0).getDir());

                if(activity.stickerList.getVisibility() == View.GONE)
                    activity.stickerList.setVisibility(View.VISIBLE);

                // Called only after stickerDirs holds the first category's directories.
                TattooMainActivity.showStickerItems(activity);
                // The fade starts, but the shimmer is stopped and set GONE at once afterwards.
                activity.stickerShimmer.animate().alpha(0.0f).setDuration(1000);
                activity.stickerShimmer.stopShimmer();
                activity.stickerShimmer.setVisibility(View.GONE);
                if(activity.stickerNoInternetLayout.getVisibility() == View.VISIBLE) activity.stickerNoInternetLayout.setVisibility(View.GONE);
                // A "nothing found" view left from an earlier failed load is hidden as well.
                activity.stickerEmptyLayout.setVisibility(View.GONE);
            } else {
                // An empty list ends the loading too.
                activity.stickerShimmer.stopShimmer();
                activity.stickerShimmer.setVisibility(View.GONE);
                if(activity.stickerEmptyLayout.getVisibility() == View.GONE)
                    activity.stickerEmptyLayout.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            // An error status or null body ends the loading and shows the empty layout.
            if(activity.stickerShimmer.isShimmerVisible()){
                activity.stickerShimmer.setVisibility(View.GONE);
                activity.stickerShimmer.stopShimmer();
            }
            if(activity.stickerEmptyLayout.getVisibility() == View.GONE)
                activity.stickerEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFailure(Call<List<TattooCategoryStickerModel>> call, Throwable t) {
        if(activity.stickerShimmer.isShimmerVisible()){
            activity.stickerShimmer.setVisibility(View.GONE);
            activity.stickerShimmer.stopShimmer();
        }
        // A failure hides the sticker list and the no-internet layout, leaving only the empty
        // layout.
        activity.stickerList.setVisibility(View.GONE);
        activity.stickerNoInternetLayout.setVisibility(View.GONE);
        if(activity.stickerEmptyLayout.getVisibility() == View.GONE)
            activity.stickerEmptyLayout.setVisibility(View.VISIBLE);
        call.cancel();
    }
}
