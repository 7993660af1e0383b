/*
 * Handles a tap on a body template thumbnail. It records the tapped holder's adapter position as
 * the selection, clears the activity's imagePath and shows the matching drawable from the
 * activity's bodyImages in the body preview. It then refreshes the whole list so the highlight
 * moves.
 */
package app.tattoo.adapter;

import android.view.View;

import jalteno.fonttattoo.tattoodesign.activity.TattooBodyPreviewActivity;
import jalteno.fonttattoo.tattoodesign.activity.TattooBodyPreviewActivity.BodyPreviewHolder;

public final class BodyTemplateClickListener implements View.OnClickListener {
    public final BodyTemplateAdapter adapter;
    public final BodyTemplateAdapter.TemplateViewHolder holder;
    public final int position;

    public BodyTemplateClickListener(BodyTemplateAdapter adapter, BodyTemplateAdapter.TemplateViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        adapter.selectedPosition = holder.getAdapterPosition();
        TattooBodyPreviewActivity activity = ((BodyPreviewHolder) adapter.listener).activity;
        activity.imagePath = "";
        // Picks from bodyImages with the position captured at bind time, not the live adapter
        // position. The value 0 is the fallback resource ID.
        activity.binding.bodyImage.setImageResource(activity.bodyImages.getResourceId(position, 0));
        adapter.notifyDataSetChanged();
    }
}
