/*
 * Finds the views of tattoo_activity_ideas_preview once by id under a LinearLayout root, including
 * the ViewPager2 and the title, back, close, save and download views. The activity then reads them
 * as plain fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import jalteno.tattoomaker.fonttattoodesign.R;

/**
 * Views of the ideas preview screen (tattoo_activity_ideas_preview).
 */
public final class IdeasPreviewBinding {
    public final LinearLayout container;
    public final FrameLayout contentLayout;
    public final ViewPager2 pager;
    public final TextView title;
    public final TextView back;
    public final TextView close;
    public final TextView save;
    public final TextView download;

    public IdeasPreviewBinding(LinearLayout container) {
        this.container = container;
        this.contentLayout = container.findViewById(R.id.ideas_preview_content);
        this.pager = container.findViewById(R.id.ideas_preview_pager);
        this.title = container.findViewById(R.id.ideas_preview_title);
        this.back = container.findViewById(R.id.ideas_preview_back);
        this.close = container.findViewById(R.id.ideas_preview_close);
        this.save = container.findViewById(R.id.ideas_preview_save);
        this.download = container.findViewById(R.id.ideas_preview_download);
    }

    public static IdeasPreviewBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent and not attached. The caller attaches the returned container,
        // for example with setContentView. The cast needs the layout's root element to be a
        // LinearLayout.
        return new IdeasPreviewBinding((LinearLayout) inflater.inflate(R.layout.tattoo_activity_ideas_preview, null, false));
    }
}
