/*
 * Project options and a row of preset thumbnails for the themes tab. onCreateView inflates the
 * view, wires each option to TattooMainActivity.doAction, stores the spinner, no-data and row
 * views in fields, and then calls loadPresets. loadPresets either starts fetchPresets or shows a
 * no-internet message, and the retry button and ConnectionCallback.onCancel restart the same
 * steps. fetchPresets fills the row from a Retrofit response. Its callbacks check rootView, which
 * onDestroyView sets to null, so a reply that arrives after the view is gone touches nothing.
 */
package app.editor;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import androidx.fragment.app.Fragment;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.TattooApiService;
import app.tattoo.adapter.CategoryClickListener;
import app.tattoo.adapter.ThemeAdapter;
import app.tattoo.ui.MainActivityHolder;
import jalteno.fonttattoo.tattoodesign.model.TattooTemplateModel;

import app.util.AppUtils;

import app.editor.core.history.HistoryManager;

import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooOptionUi;

public class ThemesTabFragment extends Fragment {
    /**
     * Non-null only between onCreateView and onDestroyView, and the fetch callbacks use it as the
     * sign that the view is alive.
     */
    public View rootView;
    public LinearLayout presetsLayout;
    /**
     * Margin template for each preset item; width and height are overwritten per item.
     */
    public LinearLayout.LayoutParams itemParams;
    public TextView retryButton;
    public LinearLayout noDataLayout;
    public ProgressBar loadingProgress;
    public TextView noDataText;

    /**
     * Calling super is required by the superclass lifecycle hooks this overrides.
     */
    @Override
    public void onAttach(Activity activity) {
        if (TattooMainActivity.class.isAssignableFrom(activity.getClass())) {
            TattooMainActivity mainActivity = (TattooMainActivity) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.rootView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public ThemesTabFragment() {
        new ArrayList<>();
        new ArrayList<>();
    }

    /**
     * Unit 1 is TypedValue.COMPLEX_UNIT_DIP, and the cast truncates. For example, 5 dp at density
     * 2.625 gives 13.125, so 13 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(1, (float) dp, displayMetrics);
    }

    /**
     * Needs rootView and the view fields, so it may only run after onCreateView has assigned them.
     * The ConnectionCallback handed to the check lets a cancel in the shown dialog retry with the
     * same layout.
     */
    public final void loadPresets(LinearLayout presetsLayout) {
        if (AppUtils.showNetworkErrorWithCancel((Activity) this.rootView.getContext(), new ConnectionCallback(this, presetsLayout))) {
            presetsLayout.setVisibility(View.VISIBLE);
            this.loadingProgress.setVisibility(View.VISIBLE);
            this.noDataLayout.setVisibility(View.GONE);
            fetchPresets();
            return;
        }
        // The false branch of the check shows a fixed no-internet text instead of the
        // data_not_found string used on fetch failure.
        presetsLayout.setVisibility(View.GONE);
        this.loadingProgress.setVisibility(View.GONE);
        this.noDataText.setText("No internet connection");
        this.noDataLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The presets are the server's templates of its first category, shown as in the template
     * dialog; a tap takes the same way as a tap there (TattooMainActivity.onTemplateSelected).
     */
    public void fetchPresets() {
        final TattooMainActivity activity = (TattooMainActivity) getActivity();
        activity.getRetrofit().create(TattooApiService.class).searchTemplates("YOUR_API_KEY")
                .enqueue(new Callback<List<TattooTemplateModel>>() {
            @Override
            public void onResponse(Call<List<TattooTemplateModel>> call, Response<List<TattooTemplateModel>> response) {
                // The body is read before the rootView check, but it is only used when the view
                // still exists.
                List<TattooTemplateModel> models = response.body();
                if (rootView == null) {
                    return;
                }
                // Unsuccessful, null and empty replies all go to onFailure with a null Throwable,
                // so they share the data_not_found panel.
                if (!response.isSuccessful() || models == null || models.isEmpty()) {
                    onFailure(call, null);
                    return;
                }
                ArrayList<String> thumbs = new ArrayList<>();
                // Only the first model is used. Across all of its dir groups, it gathers the URL
                // of every entry whose file name is "thumb", ignoring case. If none match, the row
                // stays empty and only the spinner is hidden; no no-data panel appears.
                for (TattooTemplateModel.DirMain main : models.get(0).getDir()) {
                    for (TattooTemplateModel.DirCate entry : main.getDir()) {
                        if ("thumb".equalsIgnoreCase(entry.getFile())) {
                            thumbs.add(entry.getUrl());
                        }
                    }
                }
                // The RecyclerView adapter is driven by hand here: each holder is created and
                // bound in turn, and its itemView is added to a plain LinearLayout.
                ThemeAdapter adapter = new ThemeAdapter(activity, thumbs, new MainActivityHolder(activity));
                // Clears items from any earlier load so that a retry does not duplicate the row.
                presetsLayout.removeAllViews();
                for (int i = 0; i < thumbs.size(); i++) {
                    ThemeAdapter.ViewHolder holder = (ThemeAdapter.ViewHolder) adapter.createViewHolder(presetsLayout, 0);
                    adapter.bindViewHolder(holder, i);
                    final CategoryClickListener tap = new CategoryClickListener(adapter, i);
                    holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The full model list and tab 0 are stored on the activity at tap
                            // time, ahead of the delegated CategoryClickListener click for index
                            // i.
                            activity.templateModels = models;
                            activity.selectedTemplateTab = 0;
                            tap.onClick(view);
                        }
                    });
                    // Copies the 5 dp margins from itemParams but keeps the item's own width and
                    // height.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemParams);
                    params.width = holder.itemView.getLayoutParams().width;
                    params.height = holder.itemView.getLayoutParams().height;
                    presetsLayout.addView(holder.itemView, params);
                }
                // The row itself was already made visible by loadPresets or ConnectionCallback
                // before the fetch began.
                loadingProgress.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<TattooTemplateModel>> call, Throwable t) {
                if (rootView != null) {
                    presetsLayout.setVisibility(View.GONE);
                    loadingProgress.setVisibility(View.GONE);
                    noDataText.setText(R.string.data_not_found);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Exceptions are caught and only printed, so a missing view does not stop onCreateView.
     */
    public void hideBrowseControls() {
        try {
            this.rootView.findViewById(R.id.browse_projects).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.presets_separator).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come first, because everything below, and the fetch callbacks, read rootView.
        this.rootView = inflater.inflate(R.layout.tattoo_fragment_themes_tab, container, false);
        final TattooOptionUi browseButton = (TattooOptionUi) this.rootView.findViewById(R.id.browse_projects);
        browseButton.setActionEvent(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TattooMainActivity) getActivity()).doAction(browseButton.optionKind, HistoryManager.EditType.unspecified);
            }
        });
        // The project options (open, import, recover) act like the browse button.
        ViewGroup options = (ViewGroup) this.rootView;
        for (int i = 0; i < options.getChildCount(); i++) {
            if (options.getChildAt(i) instanceof TattooOptionUi && options.getChildAt(i) != browseButton) {
                final TattooOptionUi option = (TattooOptionUi) options.getChildAt(i);
                option.setActionEvent(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((TattooMainActivity) getActivity()).doAction(option.optionKind, HistoryManager.EditType.unspecified);
                    }
                });
            }
        }
        // WRAP_CONTENT only sets a base, because fetchPresets overwrites width and height per
        // item.
        this.itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.itemParams.rightMargin = dpToPx(5);
        this.itemParams.leftMargin = dpToPx(5);
        this.itemParams.topMargin = dpToPx(5);
        this.itemParams.bottomMargin = dpToPx(5);
        // These views are looked up before loadPresets, which sets their visibility or text
        // straight away.
        this.loadingProgress = (ProgressBar) this.rootView.findViewById(R.id.loading_progress);
        this.noDataLayout = (LinearLayout) this.rootView.findViewById(R.id.noData);
        this.noDataText = (TextView) this.rootView.findViewById(R.id.nodatafound);
        this.retryButton = (TextView) this.rootView.findViewById(R.id.retry);
        this.presetsLayout = (LinearLayout) this.rootView.findViewById(R.id.assetPresets);
        loadPresets(this.presetsLayout);
        // Runs after the browse button is wired, so the button keeps its listener but starts
        // hidden.
        hideBrowseControls();
        this.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThemesTabFragment.this.loadPresets(ThemesTabFragment.this.presetsLayout);
            }
        });
        return this.rootView;
    }
}
