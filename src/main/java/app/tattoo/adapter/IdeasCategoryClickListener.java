/*
 * Builds an intent for TattooCategoryListActivity from lists held by the listener's owner
 * fragment, all indexed by the tapped holder's adapter position. It then starts that activity and
 * passes the owner's context to AdManager.showInterstitialEverySecond.
 */
package app.tattoo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import app.ads.AdManager;
import app.ideas.CategoryFragment;

import jalteno.fonttattoo.tattoodesign.activity.TattooCategoryListActivity;
import jalteno.fonttattoo.tattoodesign.model.TattooIdeasModel;

/**
 * Opens the category list for the tapped idea and does nothing when the adapter has no listener.
 * The listener must be a CategoryFragment.CategoryIdeasTarget.
 */
public class IdeasCategoryClickListener implements View.OnClickListener {

    public final IdeasAdapter.IdeasViewHolder holder;
    public final IdeasAdapter adapter;

    public IdeasCategoryClickListener(IdeasAdapter adapter, IdeasAdapter.IdeasViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            // This position indexes both owner.names and owner.ideas, so each must line up entry
            // for entry with the IdeasAdapter's items.
            int position = holder.getAdapterPosition();
            Intent intent = new Intent(((CategoryFragment.CategoryIdeasTarget) adapter.listener).owner.context, TattooCategoryListActivity.class);
            intent.putExtra("name", ((CategoryFragment.CategoryIdeasTarget) adapter.listener).owner.names.get(position));
            // image_list is the inner Dir list of element 1 of the tapped idea's Dir list, cast to
            // TattooIdeasModel.Dir. The idea needs at least two Dir entries, or get(1) throws.
            intent.putParcelableArrayListExtra("image_list", (ArrayList) ((TattooIdeasModel.Dir) ((CategoryFragment.CategoryIdeasTarget) adapter.listener).owner.ideas.get(position).getDir().get(1)).getDir());
            ((CategoryFragment.CategoryIdeasTarget) adapter.listener).owner.startActivity(intent);
            // Runs after startActivity. owner.context must be an Activity, or the cast throws.
            AdManager.showInterstitialEverySecond((Activity) ((CategoryFragment.CategoryIdeasTarget) adapter.listener).owner.context);
        }
    }
}
