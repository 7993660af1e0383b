/*
 * Applies a tapped skin tone to the main screen. It records the selection in the adapter and in
 * the activity's backgroundSelection, and marks the background-change action with its selected
 * state and dark icon. It then paints previewView with the tapped color, refreshes the preview,
 * closes the picker by clicking the callback's closeView and redraws the list.
 */
package app.tattoo.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public final class SkinToneClickListener implements View.OnClickListener {
    public final SkinToneAdapter adapter;
    public final SkinToneAdapter.SkinToneViewHolder holder;
    public final int position;

    public SkinToneClickListener(SkinToneAdapter adapter, SkinToneAdapter.SkinToneViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        // selectedPosition takes the live adapter position, while backgroundSelection and the
        // color use the position captured at bind time.
        adapter.selectedPosition = holder.getAdapterPosition();
        TattooMainActivity.SkinToneCallback callback = (TattooMainActivity.SkinToneCallback) adapter.listener;
        TattooMainActivity activity = callback.activity;
        activity.backgroundSelection = position;
        ((ImageView) activity.findViewById(R.id.action_bg_change)).setSelected(true);
        ((ImageView) callback.activity.findViewById(R.id.action_bg_change)).setImageResource(R.drawable.ic_bg_change_dark);
        // The color is read from callback.colors, not from the adapter's colors. Both lists must
        // hold the same entries in the same order for the painted color to match the tapped
        // swatch.
        callback.activity.previewView.setBackgroundColor(Color.parseColor((String) callback.colors.get(position)));
        callback.activity.refreshPreview();
        // The picker closes through a simulated click on closeView, so whatever that view's own
        // listener does runs here too.
        callback.closeView.performClick();
        adapter.notifyDataSetChanged();
    }
}
