/*
 * Text tab panel for the editor, with one layout for when no canvas text is selected and one for
 * when text is selected. onCreateView inflates both, sizes the unselected panel to the screen
 * height minus a bar height, and wires every direct TattooOptionUi child of either panel to
 * TattooMainActivity.doAction with the text edit type. The host activity can later call
 * updateSelection to swap the panels once the view exists.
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

import androidx.fragment.app.Fragment;

import app.editor.core.history.HistoryManager;

import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooOptionUi;

public class TextTabFragment extends Fragment {
    public View tabView;

    /**
     * Wires only direct children of optionsView that are TattooOptionUi, so nested options get no
     * listener. The click casts getActivity() to TattooMainActivity, so the host must be that activity.
     */
    public void bindOptionClicks(ViewGroup optionsView) {
        for (int i = 0; i < optionsView.getChildCount(); i++) {
            View child = optionsView.getChildAt(i);
            if (child instanceof TattooOptionUi) {
                final TattooOptionUi option = (TattooOptionUi) child;
                option.setActionEvent(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((TattooMainActivity) getActivity()).doAction(option.optionKind, HistoryManager.EditType.text);
                    }
                });
            }
        }
    }

    /**
     * Shows exactly one of the two panels. It does nothing until onCreateView has inflated tabView.
     */
    public void updateSelection(boolean isTextSelected) {
        if (tabView != null) {
            ViewGroup unselectedView = (ViewGroup) tabView.findViewById(R.id.text_unselected);
            ViewGroup selectedView = (ViewGroup) tabView.findViewById(R.id.text_selected);
            unselectedView.setVisibility(isTextSelected ? View.GONE : View.VISIBLE);
            selectedView.setVisibility(isTextSelected ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle extras) {
        super.onCreate(extras);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.tabView = inflater.inflate(R.layout.tattoo_fragment_text_tab, container, false);
        // Reads the display metrics from the activity's default display, so screenHeight is the
        // display height and not the container's height.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) requireActivity()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        // Fallback bar height, used only if the theme has no actionBarSize attribute.
        int defaultHeight = (int) container.getContext().getResources().getDimension(R.dimen._55sdp);
        TypedValue typedValue = new TypedValue();
        // When the theme defines actionBarSize, the bar height is that size plus a _10sdp gap. For
        // example, a bar of 168 px and a gap of 30 px on a 1920 px screen give the unselected
        // panel 1920 - 198 = 1722 px.
        if (container.getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            defaultHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics()) + ((int) container.getContext().getResources().getDimension(R.dimen._10sdp));
        }
        // The width of -1 is MATCH_PARENT. Only the unselected panel gets this fixed height; the
        // selected panel keeps its layout height.
        this.tabView.findViewById(R.id.text_unselected).setLayoutParams(new LinearLayout.LayoutParams(-1, screenHeight - defaultHeight));
        // Both panels are wired before the first updateSelection, so whichever panel is shown
        // already responds to clicks.
        bindOptionClicks((ViewGroup) this.tabView.findViewById(R.id.text_unselected));
        bindOptionClicks((ViewGroup) this.tabView.findViewById(R.id.text_selected));
        // A selectedTextId of -1 means no text is selected, so the first shown panel matches the
        // canvas.
        updateSelection(((TattooMainActivity) getActivity()).canvasView.selectedTextId != -1);
        return this.tabView;
    }
}
