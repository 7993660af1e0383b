/*
 * Takes the template catalog from a Retrofit call and builds the template screen from it. On a
 * non-empty list it replaces the activity's templateModels, rebuilds the category tabs, collects
 * thumbnail URLs for the first template only, shows them through showTemplateThumbs and hides the
 * loading shimmer. Every other outcome, including a network failure, ends the shimmer and shows
 * the no-data layout. All the state it changes is in fields and views of the activity, so the
 * callbacks must arrive on the main thread, which is Retrofit's default on Android.
 */
package app.tattoo.ui;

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

import jalteno.fonttattoo.tattoodesign.model.TattooTemplateModel;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class TemplateLoadCallback implements Callback<List<TattooTemplateModel>> {
   public final TattooMainActivity activity;
   public final boolean flag;

   public TemplateLoadCallback(TattooMainActivity activity, boolean flag){
      this.activity = activity;
      this.flag = flag;
   }

   @Override
   public void onResponse(Call<List<TattooTemplateModel>> call, Response<List<TattooTemplateModel>> a0) {
      // When the response failed, when its body is null, or when the list is empty, the no-data layout is
      // shown instead.
      if (a0.isSuccessful()) {
         if (a0.body() != null) {
            activity.templateModels = a0.body();
            if (activity.templateModels.size() > 0) {
               // Old tabs are removed first, so each successful load leaves one tab per template.
               activity.tabContainer.removeAllViews();
               for (int i = 0; i < activity.templateModels.size(); i++) {
                  activity.templateNames.add(activity.templateModels.get(i).getName());
                  // Each tab is 25sdp high and as wide as its text, with 5sdp side margins and
                  // 10sdp side padding.
                  LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                          ViewGroup.LayoutParams.WRAP_CONTENT,
                          (int) activity.getResources().getDimension(R.dimen._25sdp));
                  layoutParams.leftMargin = (int) activity.getResources().getDimension(R.dimen._5sdp);
                  layoutParams.rightMargin = (int) activity.getResources().getDimension(R.dimen._5sdp);
                  layoutParams.gravity = Gravity.CENTER;
                  TextView textView = new TextView(activity);
                  textView.setText(activity.templateModels.get(i).getName());
                  // A tab's id is its index in templateModels, counting from 0.
                  textView.setId(i);
                  // The font is loaded again for every tab.
                  Typeface poppins_regular = Typeface.createFromAsset(activity.getAssets(), "fonts/poppins_regular.ttf");

                  textView.setTypeface(poppins_regular);
                  textView.setBackground(activity.getResources().getDrawable(R.drawable.sticker_cat_bg_press_unpress, null));
                  // The getColor overload that takes a Theme exists only from API 23, so older
                  // devices use the one-argument form. This color is then replaced below by the
                  // selected or unselected color.
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                     textView.setTextColor(activity.getResources().getColor(R.color.tattoo_sticker_cat_color, null));
                  } else {
                     textView.setTextColor(activity.getResources().getColor(R.color.tattoo_sticker_cat_color));
                  }
                  textView.setPadding((int) activity.getResources().getDimension(R.dimen._10sdp),
                          (int) 0,
                          (int) activity.getResources().getDimension(R.dimen._10sdp),
                          (int) 0);
                  textView.setGravity(Gravity.CENTER);
                  textView.setLayoutParams(layoutParams);
                  textView.setOnClickListener(activity.templateTabClickListener);
                  // Only the first tab starts selected, which matches the thumbnails collected
                  // below from template 0.
                  if (i == 0) {
                     textView.setSelected(true);
                     textView.setTextColor(activity.getResources().getColor(R.color.text_color));
                  } else {
                     textView.setSelected(false);
                     textView.setTextColor(Color.parseColor("#BCBCBC"));
                  }
                  activity.tabContainer.addView(textView);
               }
               // dirCategories is emptied here and is not refilled in this method.
               activity.dirCategories.clear();
               activity.thumbUrls.clear();
               // Walks two levels of getDir() under template 0. An entry whose file name is
               // "thumb" in any letter case adds its URL, and entries with a null file name are
               // skipped. For example, a first template with two folders holding one thumb each
               // yields two URLs.
               for (int i = 0; i < activity.templateModels.get(0).getDir().size(); i++) {
                  for (int j = 0; j < activity.templateModels.get(0).getDir().get(i).getDir().size(); j++) {
                     if (activity.templateModels.get(0)
                             .getDir().get(i).getDir().get(j).getFile() != null){
                        if(activity.templateModels.get(0)
                                .getDir().get(i).getDir().get(j).getFile().equalsIgnoreCase("thumb")){
                           activity.thumbUrls.add(activity.templateModels.get(0)
                                   .getDir().get(i).getDir().get(j).getUrl());
                        }
                     }
                  }
               }
               if (activity.templateList.getVisibility() == View.GONE) {
                  activity.templateList.setVisibility(View.VISIBLE);
               }
               TattooMainActivity.showTemplateThumbs(activity);

               activity.templateShimmer.animate().alpha(0).setDuration(1000);
               activity.templateShimmer.stopShimmer();
               activity.templateShimmer.setVisibility(View.GONE);
               if (activity.templateNoInternetLayout.getVisibility() == View.VISIBLE) {
                  activity.templateNoInternetLayout.setVisibility(View.GONE);
               }
               // A "nothing found" view left from an earlier failed load is hidden as well.
               activity.templateNoDataLayout.setVisibility(View.GONE);

            } else {
               // An empty list ends the loading too.
               activity.templateShimmer.stopShimmer();
               activity.templateShimmer.setVisibility(View.GONE);
               if (activity.templateNoDataLayout.getVisibility() == View.GONE) {
                  activity.templateNoDataLayout.setVisibility(View.VISIBLE);
               }
            }
         } else {
            // A null body ends like an empty list, except the shimmer is stopped and hidden only
            // if it is still visible.
            if (activity.templateShimmer.isShimmerVisible()) {
               activity.templateShimmer.setVisibility(View.GONE);
               activity.templateShimmer.stopShimmer();
            }
            if (activity.templateNoDataLayout.getVisibility() == View.GONE) {
               activity.templateNoDataLayout.setVisibility(View.VISIBLE);
            }
         }
      } else {
         // An unsuccessful HTTP status, such as 404, follows the same path as a null body.
         if (activity.templateShimmer.isShimmerVisible()) {
            activity.templateShimmer.setVisibility(View.GONE);
            activity.templateShimmer.stopShimmer();
         }
         if (activity.templateNoDataLayout.getVisibility() == View.GONE) {
            activity.templateNoDataLayout.setVisibility(View.VISIBLE);
         }
      }
   }

   @Override
   public void onFailure(Call<List<TattooTemplateModel>> call, Throwable t) {
      // A network or conversion failure also hides the template list and the no-internet layout,
      // so only the no-data layout remains visible.
      if (activity.templateShimmer.isShimmerVisible()) {
         activity.templateShimmer.setVisibility(View.GONE);
         activity.templateShimmer.stopShimmer();
      }
      activity.templateList.setVisibility(View.GONE);
      activity.templateNoInternetLayout.setVisibility(View.GONE);
      if (activity.templateNoDataLayout.getVisibility() == View.GONE) {
         activity.templateNoDataLayout.setVisibility(View.VISIBLE);
      }
      call.cancel();
   }
}
