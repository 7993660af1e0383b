/*
 * Shows one image in the layout's preview ImageView, loaded by Glide from the "path" string in the
 * fragment's arguments. The view is inflated in onCreateView and filled in onViewCreated. Without
 * arguments, the ImageView keeps whatever the layout gives it. Both the memory and the disk cache
 * are bypassed, so each time the fragment is shown the image is loaded again.
 */
package app.ideas;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import jalteno.fonttattoo.tattoodesign.activity.TattooIdeasPreviewActivity;
import jalteno.tattoomaker.fonttattoodesign.R;

public class PreviewFragment extends Fragment {

    public Context context;

    public PreviewFragment() {
        // Required empty public constructor
    }
    /**
     * Only the context is kept; the callback argument is not stored.
     */
    public PreviewFragment(Context context, TattooIdeasPreviewActivity.PreviewActivityCallback previewActivityCallback) {
        this.context = context;

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Glide.with in onViewCreated uses this attached context.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.preview_fragment, container, false);
        return rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ImageView imageView = view.findViewById(R.id.iv_preview);
        Bundle bundle = getArguments();
        if(bundle != null)
        {
            String items = bundle.getString("path");
            // The app icon is shown as a placeholder until the image arrives.
            Glide.with(context)
                    .load(items)
                    .placeholder(R.drawable.appicon)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(imageView);
        }

    }
}
