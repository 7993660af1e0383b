/*
 * Hosts the editor's bottom controls: a ViewPager of five tab fragments (themes, text, shapes,
 * background, effects) and a row of tab buttons whose positions in tabButtons match the page
 * order. A button click either switches the pager, opens the shape picker, opens a theme dialog
 * built on the hosting activity, or triggers the activity's share view. ControlsPageChangeListener
 * keeps the button selection and page-specific controls in step whenever the page changes. The
 * activity reference exists only between onAttach and onDetach, and each method here that uses it
 * checks it for null first.
 */
package app.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import app.tattoo.ui.BackKeyListener;
import app.tattoo.ui.DismissDialogClickListener;
import app.tattoo.ui.EditorModel;
import app.tattoo.ui.MainActionClickListener;
import app.tattoo.ui.MainActivityHolder;
import app.tattoo.ui.SecondaryActionClickListener;
import app.shape.ImageShapeView;
import app.tattoo.adapter.ThemeAdapter;

import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class ControlsHolderFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach only when the host is a TattooMainActivity, and cleared in onDetach; null
     * otherwise.
     */
    public TattooMainActivity activity = null;
    public ViewPager viewPager;
    public ControlsPagerAdapter pagerAdapter;
    public LinearLayout themeTabButton;
    public LinearLayout textTabButton;
    public LinearLayout shapeTabButton;
    public LinearLayout bgTabButton;
    public LinearLayout effectsTabButton;
    public LinearLayout doneTabButton;

    /**
     * Indexes 0 to 4 equal the pager's page positions; doneTabButton is left out because it opens
     * no page.
     */
    public ArrayList<LinearLayout> tabButtons;
    public TextTabFragment textFragment;
    public ShapesTabFragment shapesFragment;
    public ThemesTabFragment themeFragment;
    public BackgroundTabFragment bgFragment;

    public ControlsHolderFragment(){
        Color.parseColor("#ffffff");
        Color.parseColor("#000000");
    }

    @Override
    public void onAttach(Activity activity1){
        // A host of any other activity type leaves activity null, which turns the
        // activity-dependent clicks into no-ops instead of failing a cast.
        Class targetClass = TattooMainActivity.class;
        activity = (targetClass.isAssignableFrom(activity1.getClass()))
                ? (TattooMainActivity)activity1 : null;
        super.onAttach(activity1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = container.getContext();
        int defColor = context.getResources().getColor(R.color.text_color);
        defColor = context.getResources().getColor(R.color.text_color);
        // Needs an arguments bundle; without the "currTab" key the pager starts on page 0, the
        // themes page.
        int currentTab = getArguments().getInt("currTab", 0);
        View root = inflater.inflate(R.layout.tattoo_fragment_controls_holder, container, false);
        FragmentManager fm = getChildFragmentManager();
        ArrayList<Fragment> fragments = new ArrayList<>();
        textFragment = new TextTabFragment();
        shapesFragment = new ShapesTabFragment();
        themeFragment = new ThemesTabFragment();
        bgFragment = new BackgroundTabFragment();
        // The add order fixes each page's position and must match the order of tabButtons below,
        // because clicks and page changes convert between the two by index.
        fragments.add(themeFragment);
        fragments.add(textFragment);
        fragments.add(shapesFragment);
        fragments.add(bgFragment);
        fragments.add(new EffectsTabFragment());
        pagerAdapter = new ControlsPagerAdapter(fm,fragments);
        viewPager = root.findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 5 with five pages keeps every page's fragment and view alive, so the page
        // listener can reach bgFragment.rootView and the other tabs without them being recreated.
        viewPager.setOffscreenPageLimit(5);
        // The pager stays hidden until a page-showing tab is tapped or showShapeTab runs.
        viewPager.setVisibility(View.INVISIBLE);
        viewPager.setCurrentItem(currentTab);

        themeTabButton = root.findViewById(R.id.themeTabButton);
        textTabButton = root.findViewById(R.id.textTabButton);
        shapeTabButton = root.findViewById(R.id.shapeTabButton);
        bgTabButton = root.findViewById(R.id.bgTabButton);
        effectsTabButton = root.findViewById(R.id.effectsTabButton);

        doneTabButton = root.findViewById(R.id.doneTabButton);
        tabButtons = new ArrayList<>();
        tabButtons.add(themeTabButton);
        tabButtons.add(textTabButton);
        tabButtons.add(shapeTabButton);
        tabButtons.add(bgTabButton);
        tabButtons.add(effectsTabButton);

        // Must run after every button and the pager are looked up, since it attaches listeners to
        // all of them.
        setupListeners();
        return root;
    }

    @Override
    public void onDetach(){
        activity = null;
        super.onDetach();
    }

    @Override
    public void onClick(View v) {

        // Done forwards to a click on the activity's share view rather than acting here.
        if (v.getId() == R.id.doneTabButton) {

            if (activity != null) {
                ((AppCompatImageView) activity.findViewById(R.id.action_share)).performClick();
            }

        } else if (v.getId() == R.id.shapeTabButton){

            if (activity != null) {
                activity.showStickerPicker(21);
            }
        }
        else if (v.getId() == R.id.themeTabButton){

            if (activity != null) {
                activity.themeDialog = new Dialog(activity, R.style.MyAlertDialogStyle);
                Window window = activity.themeDialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                activity.themeDialog.setContentView(R.layout.tattoo_theme_bottom_sheet_persistent);
                // With both cancel options off, the back key and outside taps do not close the
                // dialog by themselves, so closing is left to the listeners set below.
                activity.themeDialog.setCancelable(false);
                activity.themeDialog.setCanceledOnTouchOutside(false);
                activity.themeDialog.show();

                // These lookups must follow setContentView, which gives the dialog its views. The
                // results replace any views stored on the activity by an earlier dialog.
                activity.textImage = activity.themeDialog.findViewById(R.id.sticker_done);
                activity.textHint = activity.themeDialog.findViewById(R.id.materialTextViewSticker);
                activity.textLabel = activity.themeDialog.findViewById(R.id.btn_internet_retry);
                activity.templateList = activity.themeDialog.findViewById(R.id.rv_category_dataSticker);
                activity.templateNoDataLayout = activity.themeDialog.findViewById(R.id.data_not_foundSticker);
                activity.templateNoInternetLayout = activity.themeDialog.findViewById(R.id.no_internetSticker);
                activity.tabContainer = activity.themeDialog.findViewById(R.id.cat_container);
                activity.templateShimmer = activity.themeDialog.findViewById(R.id.shimmer_view_containerSticker);
                // Each opening starts on the first template tab.
                activity.selectedTemplateTab = 0;

                activity.templateAdapter = new ThemeAdapter(activity, activity.thumbUrls, new MainActivityHolder(activity));
                activity.templateList.setItemAnimator(new DefaultItemAnimator());
                activity.templateList.setAdapter(activity.templateAdapter);
                activity.templateList.setHasFixedSize(true);

                activity.textHint.setOnClickListener(new MainActionClickListener(activity));
                activity.textImage.setOnClickListener(new DismissDialogClickListener(activity));

                activity.textLabel.setOnClickListener(new SecondaryActionClickListener(activity));

                activity.themeDialog.setOnKeyListener(new BackKeyListener(activity));

                // Clearing first drops categories left from an earlier opening before loading
                // again.
                activity.dirCategories.clear();
                activity.loadTemplateCategories();
            }
        }
        else {
            // Only the text, background and effects buttons reach here, since the other registered
            // buttons have their own branches. Their tabButtons index is the page to show, e.g.
            // bgTabButton gives page 3.
            viewPager.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(tabButtons.indexOf(v));
            updateTabSelection(tabButtons.get(tabButtons.indexOf(v)));
        }
    }


    /**
     * Returns the activity's canvasView as the editor state, or null when detached.
     */
    public EditorModel getTattooState(){
        if (activity != null){
            return activity.canvasView;
        }
        return null;
    }

    /**
     * Returns null without an activity or when selectedShapeId is -1. Otherwise the index must
     * lie within shapes.
     */
    public ImageShapeView getSelectedShape(){
        if (activity != null){
            EditorModel tattooState = activity.canvasView;

            if (tattooState.selectedShapeId != -1){
                return tattooState.shapes.get(tattooState.selectedShapeId);
            }
        }

        return null;
    }

    public final void setupListeners(){
        doneTabButton.setOnClickListener(ControlsHolderFragment.this);
        themeTabButton.setOnClickListener(this);
        textTabButton.setOnClickListener(ControlsHolderFragment.this);
        shapeTabButton.setOnClickListener(ControlsHolderFragment.this);
        bgTabButton.setOnClickListener(ControlsHolderFragment.this);
        effectsTabButton.setOnClickListener(ControlsHolderFragment.this);

        // The page listener also fires on swipes, keeping the buttons in sync when the page
        // changes without a tap.
        viewPager.setOnPageChangeListener(new ControlsPageChangeListener(this));
    }

    /**
     * The shape page is index 2; besides switching the page, this unhides the pager and marks the
     * shape button.
     */
    public void showShapeTab() {
        viewPager.setVisibility(View.VISIBLE);
        viewPager.setCurrentItem(tabButtons.indexOf(shapeTabButton));
        updateTabSelection(tabButtons.get(tabButtons.indexOf(shapeTabButton)));
    }

    /**
     * Shows the shape page's controls for the current selection, e.g. after the selected shape
     * was removed.
     */
    public void refreshShapeTab() {
        if (shapesFragment != null) {
            ImageShapeView shape = getSelectedShape();
            shapesFragment.updateShapeVisibility(shape != null, shape != null ? shape.getShapeType() : 0);
        }
    }

    /**
     * Only deselects the shape button; the pager page and the other buttons are left as they are.
     */
    public void clearShapeSelection(){
        shapeTabButton.setSelected(false);
    }

    /**
     * Marks only the button passed as selected and clears the rest. Passing a view outside the
     * five tab buttons, such as doneTabButton, clears all five.
     */
    public void updateTabSelection(LinearLayout selectedTab){
        themeTabButton.setSelected(selectedTab.equals(themeTabButton));
        textTabButton.setSelected(selectedTab.equals(textTabButton));
        shapeTabButton.setSelected(selectedTab.equals(shapeTabButton));
        bgTabButton.setSelected(selectedTab.equals(bgTabButton));
        effectsTabButton.setSelected(selectedTab.equals(effectsTabButton));
    }
}
