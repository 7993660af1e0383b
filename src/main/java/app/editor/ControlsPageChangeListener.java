/*
 * Reacts to the controls pager's page changes: it marks the tab button at the same index as
 * selected and refreshes the controls of the page that became current. The shape, text and
 * background pages each read editor state through the holder fragment. Each step is guarded, so
 * nothing happens while the activity or the page's fragment is missing.
 */
package app.editor;

import androidx.viewpager.widget.ViewPager;

import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooOptionUi;

public class ControlsPageChangeListener implements ViewPager.OnPageChangeListener {
    public final ControlsHolderFragment fragment;

    public ControlsPageChangeListener(ControlsHolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Relies on tabButtons being in page order, so position 3 selects bgTabButton.
        fragment.updateTabSelection(fragment.tabButtons.get(position));
        if (position == fragment.tabButtons.indexOf(fragment.shapeTabButton)){
            // getSelectedShape() is non-null only when selectedShapeId != -1, so the refresh is
            // skipped with no shape selected.
            if (fragment.shapesFragment != null && fragment.getSelectedShape() != null
                    && fragment.getTattooState() != null) {
                // The first argument is always true here, since the guard already required a
                // selected shape.
                fragment.shapesFragment.updateShapeVisibility(
                        fragment.getTattooState().selectedShapeId != -1,
                        fragment.getSelectedShape().getShapeType());
            }
        } else if (position == fragment.tabButtons.indexOf(fragment.textTabButton)){
            if (fragment.textFragment != null && fragment.getTattooState() != null
            ) {
                // The text page's selected-state controls show only while a text is selected, i.e.
                // selectedTextId is not -1.
                fragment.textFragment.updateSelection(
                        fragment.getTattooState().selectedTextId != -1);
            }
        } else if (position == fragment.tabButtons.indexOf(fragment.bgTabButton)){
            if (fragment.bgFragment != null && fragment.activity != null) {
                // Crop is clickable only when the background mode is 4; any other value disables it.
                final boolean imageMode = fragment.activity.backgroundInfo.mode == 4;
                // The background page's view may not exist yet, so the crop button is looked up
                // only if it does.
                if (fragment.bgFragment.rootView != null) {
                    TattooOptionUi btn = fragment.bgFragment.rootView.findViewById(R.id.ui_bg_crop);
                    if (btn != null) btn.setClickEnabled(imageMode);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
