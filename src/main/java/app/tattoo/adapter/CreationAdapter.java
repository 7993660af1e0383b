/*
 * Lists saved creation images from file paths in a grid of image cells. Glide loads each path with
 * a placeholder and skips both its disk and memory cache, so every bind reads the file again.
 * Selection lives in selectedPaths, keyed by path rather than position. When multiSelectMode is
 * on, CreationClickListener toggles entries there, and onBindViewHolder reads them back to set
 * each image's selected state.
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

import java.util.ArrayList;

import app.ui.binding.ImagePanelBinding;

import jalteno.tattoomaker.fonttattoodesign.R;

public class CreationAdapter extends RecyclerView.Adapter {

    public Context context;
    public CreationListener listener;
    /**
     * When true, a tap toggles the image's selection. When false, a tap opens the preview screen.
     * CreationClickListener reads this flag on every tap.
     */
    public boolean multiSelectMode = false;
    public ArrayList<String> paths;
    /**
     * Paths currently selected, starting empty. CreationClickListener checks contains before
     * adding, so a path appears at most once.
     */
    public ArrayList<String> selectedPaths;


    public CreationAdapter(Context context, ArrayList<String> paths, CreationListener listener) {
        this.context = context;
        this.paths = paths;
        this.listener = listener;
        selectedPaths = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // paths must be non-null, because size() is called without a check.
        return paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tattoo_item_mycreation_layout, parent, false);
        ConstraintLayout root = (ConstraintLayout) view;
        ImageView image = view.findViewById(R.id.mycreationimage);
        // Fails at creation time with the resource name of mycreationimage when the layout lacks
        // that view, rather than binding a null image later.
        if (image == null) {
            String resourceName = view.getResources().getResourceName(R.id.mycreationimage);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // root fills the first two constructor arguments. CreationViewHolder later hands
        // binding.rootView to RecyclerView as the item view.
        ImagePanelBinding binding = new ImagePanelBinding(root, root, image);
        CreationViewHolder viewHolder = new CreationViewHolder(binding);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        CreationViewHolder hold = (CreationViewHolder) holder;
        String path = paths.get(i);
        Glide.with(context).load(path).placeholder(R.drawable.appicon).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(hold.binding.image);
        hold.binding.image.setOnClickListener(new CreationClickListener(this, path, hold));
        // The selected state is set in both branches, because a recycled holder keeps whatever the
        // previous path left on its image.
        if (selectedPaths.contains(path)) {
            hold.binding.image.setSelected(true);

        } else {
            hold.binding.image.setSelected(false);

        }


    }

    public class CreationViewHolder extends RecyclerView.ViewHolder {

        public ImagePanelBinding binding;

        public CreationViewHolder(ImagePanelBinding binding) {
            super(binding.rootView);
            this.binding = binding;

        }

    }


    public interface CreationListener {

    }


}
