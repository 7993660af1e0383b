/*
 * Opens TattooIdeasPreviewActivity for a tapped image in a category grid. It sends the activity's
 * whole imageList, the tapped adapter position as click_pos and the listener's categoryName as
 * name. After starting the preview it passes the activity to
 * AdManager.showInterstitialEverySecond. Taps are ignored while the adapter has no listener.
 */
package app.tattoo.adapter;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import app.ads.AdManager;

import jalteno.fonttattoo.tattoodesign.activity.TattooCategoryListActivity;
import jalteno.fonttattoo.tattoodesign.activity.TattooIdeasPreviewActivity;

public class IdeasItemClickListener implements View.OnClickListener {

    public final IdeasCategoryAdapter.IdeasCategoryViewHolder holder;
    public final IdeasCategoryAdapter adapter;

    public IdeasItemClickListener(IdeasCategoryAdapter adapter, IdeasCategoryAdapter.IdeasCategoryViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;

    }

    @Override
    public void onClick(View v) {
        if (this.adapter.listener != null) {
            // The live adapter position is read at click time and sent as an index into the full
            // imageList. The adapter's items and imageList must therefore share the same order.
            int position = holder.getAdapterPosition();
            Intent intent = new Intent(((TattooCategoryListActivity.IdeasAdapterListenerImp) this.adapter.listener).activity, TattooIdeasPreviewActivity.class);
            // The whole list is sent rather than the tapped item alone, and click_pos marks which
            // entry was tapped.
            intent.putParcelableArrayListExtra("list", (ArrayList) ((TattooCategoryListActivity.IdeasAdapterListenerImp) this.adapter.listener).activity.imageList);
            intent.putExtra("click_pos", position);
            intent.putExtra("name", ((TattooCategoryListActivity.IdeasAdapterListenerImp) this.adapter.listener).categoryName);
            ((TattooCategoryListActivity.IdeasAdapterListenerImp) this.adapter.listener).activity.startActivity(intent);
            AdManager.showInterstitialEverySecond(((TattooCategoryListActivity.IdeasAdapterListenerImp) this.adapter.listener).activity);


        }
    }


}
