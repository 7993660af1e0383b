/*
 * Binds a list of sticker entries to horizontal thumbnail cards: each row loads the entry's URL
 * through Glide at 300x300 with a placeholder, attaches a StickerClickListener for its position,
 * and decides whether the pro badge shows. Indices 0 to 3 never show the badge; from index 4 it is
 * hidden when a locally stored copy exists or ads are removed. Each card's background colour comes
 * from the hosting TattooMainActivity, so context must be that activity.
 */
package app.tattoo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.List;

import app.pro.PremiumPrefs;
import jalteno.fonttattoo.tattoodesign.TattooStorageUtils;
import jalteno.fonttattoo.tattoodesign.model.TattooCategoryStickerModel;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class StickerAdapter extends RecyclerView.Adapter  {

    public PremiumPrefs proChecker;
    public float maxHeight = 1024;
    public float maxWidth = 1024;
    public List<TattooCategoryStickerModel.Dir> stickerDirs;
    public Context context;
    public StickerAdapter.StickerClickListener listener;

    public StickerAdapter(Context context, List<TattooCategoryStickerModel.Dir> stickerDirs, StickerAdapter.StickerClickListener listener) {
        this.context = context;
        this.stickerDirs = stickerDirs;
        this.listener = listener;
        proChecker = new PremiumPrefs(context);
    }

    public interface StickerClickListener {

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView proBadge;

        public ViewHolder(View view) {
            super(view);
            // get reference from xml
            CardView card = view.findViewById(R.id.card);
            // change its background color dynamically
            card.setCardBackgroundColor(((TattooMainActivity)context).backgroundInfo.ratioIndex);

            thumbnail =  view.findViewById(R.id.ivTemplateThumbnail);
            proBadge =  view.findViewById(R.id.shapeableImageView_pro);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.tattoo_item_sticker_horizontal, parent, false);

        return new StickerAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        StickerAdapter.ViewHolder mainHolder = (StickerAdapter.ViewHolder) holder;

        // DiskCacheStrategy.ALL with the 300x300 override keeps both the source and the resized
        // image on disk, so thumbnails scrolled back into view can be reloaded from cache.
        Glide.with(context)
                .asBitmap()
                .load(stickerDirs.get(position).getUrl())
                .placeholder(R.drawable.appicon)
                .override(300, 300)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .into(mainHolder.thumbnail);

        mainHolder.thumbnail.setOnClickListener(new app.tattoo.adapter.StickerClickListener(this, position));

        // Example: a URL ending in /hearts/h1.png gives uniqueName hearts_h1.png; if the File
        // returned for ".sticker" and that name exists, the sticker counts as unlocked and no
        // badge shows.
        if (position >= 4) {
            // Items from index 4 on show the pro badge unless unlocked or ads are removed
            String fName = new File(stickerDirs.get(position).getUrl()).getName();
            String parentDirName = new File(stickerDirs.get(position).getUrl()).getParentFile().getName();
            String uniqueName = parentDirName + "_" + fName;
            File appSpecificPackageDirectory = TattooStorageUtils.storeToPackageDirectory(context, ".sticker", uniqueName);
            if (appSpecificPackageDirectory.exists()) {
                mainHolder.proBadge.setVisibility(View.GONE);
            } else {
                // Without a stored copy, removed ads alone hide the badge.
                if (proChecker.isAdRemoved()){
                    mainHolder.proBadge.setVisibility(View.GONE);
                }else{
                    mainHolder.proBadge.setVisibility(View.VISIBLE);
                }
            }
        } else {
            mainHolder.proBadge.setVisibility(View.GONE);
        }
    }



    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return stickerDirs != null ? stickerDirs.size() : 0;
    }
}
