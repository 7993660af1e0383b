/*
 * A horizontal strip for preset items, with a loading spinner and an empty-state frame. Callers
 * add items to container and can use the shared itemParams: wrap content, centred, with 5dp side
 * margins and 2dp top and bottom margins. setEmpty switches between the strip and the empty state,
 * and showLoading only reveals the spinner.
 */
package app.editor.options;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import jalteno.tattoomaker.fonttattoodesign.R;

public class PresetsPanel extends LinearLayout {
    public LinearLayout container;
    public ProgressBar progress;
    public FrameLayout emptyState;
    public HorizontalScrollView scroll;

    public PresetsPanel(Context context) {
        super(context);
        inflate(getContext(), R.layout.tattoo_presets_panel, this);
        container = findViewById(R.id.addingSpace);
        progress = findViewById(R.id.loading_progress);
        emptyState = findViewById(R.id.fram_no_fou);
        scroll = findViewById(R.id.horizontalScrollView5);

        itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams.rightMargin = dpToPx(5);
        itemParams.leftMargin = dpToPx(5);
        itemParams.topMargin = dpToPx(2);
        itemParams.gravity = Gravity.CENTER;
        itemParams.bottomMargin = dpToPx(2);

    }

    public LinearLayout.LayoutParams itemParams;

    /**
     * When true, the spinner and strip are hidden and the empty frame is shown. When false, the
     * strip and spinner are shown and the empty frame is hidden.
     */
    public void setEmpty(boolean empty) {
        if (empty) {
            progress.setVisibility(GONE);
            scroll.setVisibility(GONE);
            emptyState.setVisibility(VISIBLE);
        } else {
            scroll.setVisibility(VISIBLE);
            progress.setVisibility(VISIBLE);
            emptyState.setVisibility(GONE);
        }
    }

    /**
     * Converts using the display density and truncates the result. For example, at density 2.75,
     * 5dp becomes 13.75, which is stored as 13.
     */
    public int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void showLoading() {
        progress.setVisibility(VISIBLE);
    }
}
