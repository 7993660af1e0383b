/*
 * Finds the views of tattoo_activity_body_preview once by id under a LinearLayout root, so the
 * activity can use them as fields instead of repeating the lookups. inflate builds the layout
 * without a parent and without attaching it. The caller attaches the returned container itself,
 * and the cast needs the layout's root element to be a LinearLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jalteno.tattoomaker.fonttattoodesign.R;

/**
 * Views of the body preview screen (tattoo_activity_body_preview).
 */
public final class BodyPreviewBinding {
    public final LinearLayout container;
    public final FrameLayout previewFrame;
    public final ImageView bodyImage;
    public final FrameLayout tattooFrame;
    public final ImageView tattooImage;
    public final ImageView scaleHandle;
    public final RecyclerView bodyList;
    public final TextView back;
    public final TextView close;
    public final TextView save;
    public final TextView download;

    public BodyPreviewBinding(LinearLayout container) {
        this.container = container;
        // findViewById returns null for an id that is not in the layout, so a renamed id shows up
        // only later, as a NullPointerException wherever that field is used.
        this.previewFrame = container.findViewById(R.id.body_preview_frame);
        this.bodyImage = container.findViewById(R.id.body_image);
        this.tattooFrame = container.findViewById(R.id.body_tattoo_frame);
        this.tattooImage = container.findViewById(R.id.body_tattoo);
        this.scaleHandle = container.findViewById(R.id.body_scale_handle);
        this.bodyList = container.findViewById(R.id.body_list);
        this.back = container.findViewById(R.id.body_back);
        this.close = container.findViewById(R.id.body_close);
        this.save = container.findViewById(R.id.body_save);
        this.download = container.findViewById(R.id.body_download);
    }

    public static BodyPreviewBinding inflate(LayoutInflater inflater) {
        return new BodyPreviewBinding((LinearLayout) inflater.inflate(R.layout.tattoo_activity_body_preview, null, false));
    }
}
