/*
 * Shows idea categories as image cells with a caption, taking each image URL from items and each
 * caption from names at the same index. onCreateViewHolder checks the four required child views in
 * a fixed order and builds an ImageCaptionBinding only when all four exist; otherwise it throws
 * with the name of the first one missing. Each image tap goes to IdeasCategoryClickListener, which
 * resolves the tapped position when the tap happens.
 */
package app.tattoo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import app.ui.binding.ImageCaptionBinding;

import jalteno.fonttattoo.tattoodesign.model.TattooIdeasModel;
import jalteno.tattoomaker.fonttattoodesign.R;

public class IdeasAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * Drives the item count. names is read at the same positions, so it needs at least as many
     * entries as items.
     */
    public List<TattooIdeasModel.Dir> items;
    public ArrayList<String> names;
    public IdeasListener listener;


    public IdeasAdapter(Context context, ArrayList<String> names, List<TattooIdeasModel.Dir> items, IdeasListener listener) {
        this.context = context;
        this.items = items;
        this.names = names;
        this.listener=listener;

    }

    @Override
    public int getItemCount() {
        // A null items list yields an empty grid.
        return items != null ? items.size() : 0;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tattoo_item_ideas_layout, parent, false);
        ConstraintLayout root = (ConstraintLayout) view;
        // missingId is advanced before each lookup, so when a lookup returns null it still holds
        // that view's ID for the error. For example, if the container and image are found but
        // txt_cat_name is not, missingId is txt_cat_name when the nested checks fall through.
        int missingId = R.id.linearLayout11;
        LinearLayout container = view.findViewById(R.id.linearLayout11);
        if (container != null) {
            missingId = R.id.mycreationimage;
            ImageView image = view.findViewById(R.id.mycreationimage);
            if (image != null) {
                missingId = R.id.txt_cat_name;
                TextView caption = view.findViewById(R.id.txt_cat_name);
                if (caption != null) {
                    missingId = R.id.txt_sub_cat_name;
                    TextView subCaption = view.findViewById(R.id.txt_sub_cat_name);
                    if (subCaption != null) {
                        ImageCaptionBinding binding = new ImageCaptionBinding(root, root, container, image, caption, subCaption);

                        IdeasViewHolder viewHolder = new IdeasViewHolder(binding);
                        return viewHolder;
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        IdeasViewHolder hold = (IdeasViewHolder) holder;
        String url = items.get(i).getUrl();
        // Loads the URL with both Glide caches skipped, so each bind fetches the image again.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(hold.binding.image);
        // The caption comes from names at position i, while the image comes from items at the same
        // i.
        hold.binding.caption.setText(names.get(i));
        // Only the image gets a click listener. The holder is passed instead of i, so the position
        // is read when the tap happens.
        hold.binding.image.setOnClickListener(new IdeasCategoryClickListener(this, (IdeasViewHolder) holder));

    }

    public class IdeasViewHolder extends RecyclerView.ViewHolder {

        public ImageCaptionBinding binding;

        public IdeasViewHolder(ImageCaptionBinding binding) {
            super(binding.rootView);
            this.binding = binding;



        }


    }


    /**
     * Marker type. Taps cast it to CategoryFragment.CategoryIdeasTarget, so other implementations
     * fail.
     */
    public interface IdeasListener {

    }


}
