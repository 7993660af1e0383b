/*
 * Shows the images of one idea category as a grid. Glide loads each DirImg URL with an app icon
 * placeholder and with both caches skipped. Each holder wraps an ImageLayoutBinding built from the
 * root view and the image view. A tap goes to IdeasItemClickListener, which uses the listener to
 * open the preview at the tapped position.
 */
package app.tattoo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import app.ui.binding.ImageLayoutBinding;

import jalteno.fonttattoo.tattoodesign.model.TattooIdeasModel;
import jalteno.tattoomaker.fonttattoodesign.R;

public class IdeasCategoryAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<TattooIdeasModel.DirImg> items;

    /**
     * Must be a TattooCategoryListActivity.IdeasAdapterListenerImp for taps to do anything.
     * IdeasItemClickListener casts it to that type and ignores taps while it is null.
     */
    public IdeasCategoryListener listener;




    public IdeasCategoryAdapter(Context context, List<TattooIdeasModel.DirImg> items, IdeasCategoryListener listener) {
        this.context = context;
        this.items = items;
        this.listener=listener;
    }

    @Override
    public int getItemCount() {
        // A null items list yields an empty grid.
        return items != null ? items.size() : 0;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tattoo_item_ideas_cate_list_layout, parent, false);
        ConstraintLayout root = (ConstraintLayout) view;
        ImageView image = view.findViewById(R.id.mycreationimage);
        // Fails at creation time with the resource name of mycreationimage when the inflated
        // layout lacks that view.
        if (image == null) {
            String resourceName = view.getResources().getResourceName(R.id.mycreationimage);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        ImageLayoutBinding binding = new ImageLayoutBinding(root, root, image);

        IdeasCategoryViewHolder viewHolder = new IdeasCategoryViewHolder(binding);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        IdeasCategoryViewHolder hold = (IdeasCategoryViewHolder) holder;
        String url = items.get(i).getUrl();


        Glide.with(context).load(url).placeholder(R.drawable.appicon).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(hold.binding.image);
        // The holder is passed instead of i, so the click resolves the item's position when the
        // tap happens.
        hold.binding.image.setOnClickListener(new IdeasItemClickListener(this, (IdeasCategoryViewHolder) holder));


    }

    public class IdeasCategoryViewHolder extends RecyclerView.ViewHolder {

        public ImageLayoutBinding binding;

        public IdeasCategoryViewHolder(ImageLayoutBinding binding) {
            super(binding.rootView);
            this.binding = binding;
        }
    }


    /**
     * Empty marker type. IdeasItemClickListener casts it to IdeasAdapterListenerImp to reach the
     * activity and category name.
     */
    public interface IdeasCategoryListener {

    }
}
