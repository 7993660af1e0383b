/*
 * Binds theme image paths to horizontal thumbnail cards, loading each through Glide and attaching
 * a CategoryClickListener for its position. The first two items never show the pro badge; later
 * ones hide it when the "assets1" storage directory contains an entry named after the item's
 * parent folder, or when ads are removed. Each bind at index 2 or later relists that directory
 * into localFiles and localFileNames, so those lists hold only the most recent listing. Cards take
 * their background colour from the hosting TattooMainActivity, so context must be that activity.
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
import java.util.ArrayList;
import java.util.List;

import app.pro.PremiumPrefs;
import jalteno.fonttattoo.tattoodesign.TattooStorageUtils;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class ThemeAdapter extends RecyclerView.Adapter {

    public PremiumPrefs proChecker;
    /**
     * Absolute paths of the "assets1" entries, rebuilt on each bind from index 2.
     */
    public ArrayList<String> localFiles;
    /**
     * Names of the same entries in matching order; the badge test looks up the item's parent
     * folder name here.
     */
    public ArrayList<String> localFileNames;

    public Context context;
    public List<String> items;
    public ThemeAdapter.ThemeClickListener listener;

    public ThemeAdapter(Context context, List<String> items, ThemeAdapter.ThemeClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        localFiles = new ArrayList<>();
        localFileNames = new ArrayList<>();
        proChecker = new PremiumPrefs(context);
    }

    public interface ThemeClickListener {

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView proBadge;

        public ViewHolder(View view) {
            super(view);
            CardView card = view.findViewById(R.id.card_theme);
            card.setCardBackgroundColor(((TattooMainActivity)context).backgroundInfo.ratioIndex);
            thumbnail =  view.findViewById(R.id.ivTemplateThumbnail);
            proBadge =  view.findViewById(R.id.shapeableImageView_pro);

        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.tattoo_item_theme_horizontal, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder mainHolder = (ViewHolder) holder;

        // Same Glide setup as the sticker list: 300x300 thumbnails, app icon placeholder, all
        // variants cached on disk.
        Glide.with(context)
                .asBitmap()
                .load(items.get(position))
                .placeholder(R.drawable.appicon)
                .override(300, 300)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .into(mainHolder.thumbnail);

        mainHolder.thumbnail.setOnClickListener(new CategoryClickListener(this, position));

        // Example: item .../floral/t1.jpg gives parentDirName floral; an "assets1" entry named
        // floral hides the badge, so the match is on folders, not file names.
        if (position >= 2) {
            // Items from index 2 on are unlocked when a matching folder exists in "assets1"
            String parentDirName = new File(items.get(position)).getParentFile().getName();
            String fName = new File(items.get(position)).getName();

            // A null result or a missing directory leaves both lists empty after the clear below.
            File dir = TattooStorageUtils.getStorageDirectory(context, "assets1");

            localFiles.clear();
            localFileNames.clear();

            if (dir != null && dir.exists()) {
                // listFiles returns null for a non-directory or on an I/O error; that case is also
                // treated as empty.
                File[] files = dir.listFiles();

                if (files != null && files.length > 0) {
                    for (File file : files) {
                        localFiles.add(file.getAbsolutePath());
                        localFileNames.add(new File(file.getAbsolutePath()).getName());
                    }
                }

            }

            // The test does not depend on i, so each pass sets the same visibility a single lookup
            // would.
            if (localFiles.size() > 0) {
                for (int i = 0; i < localFiles.size(); i++) {
                    if (localFileNames.contains(parentDirName) || proChecker.isAdRemoved()) {
                        mainHolder.proBadge.setVisibility(View.GONE);
                    } else {
                        mainHolder.proBadge.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // With no listed entries, only removed ads hide the badge.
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
        return items != null ? items.size() : 0;
    }


}
