/*
 * Handles a tap on a creation image in one of two modes taken from the adapter. In multi-select
 * mode it toggles the tapped path in selectedPaths, updates the image's selected state and passes
 * the whole list to the listener. Otherwise it opens TattooPreviewActivity with the extras Path
 * and from for the tapped item.
 */
package app.tattoo.adapter;

import android.content.Intent;
import android.view.View;

import app.dialog.tattoo.MyCreationSelectionListener;

import jalteno.fonttattoo.tattoodesign.activity.TattooPreviewActivity;

public class CreationClickListener implements View.OnClickListener {

    public final CreationAdapter.CreationViewHolder holder;
    public final CreationAdapter adapter;
    public final String path;

    public CreationClickListener(CreationAdapter adapter, String path, CreationAdapter.CreationViewHolder holder) {
        this.adapter = adapter;
        this.path = path;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Both branches assume adapter.listener is a MyCreationSelectionListener, which the casts
        // below require. In multi-select mode the toggle still happens when the listener is null;
        // only the report is skipped.
        if (adapter.multiSelectMode) {
            if (adapter.selectedPaths.contains(path)) {
                adapter.selectedPaths.remove(path);
                holder.binding.image.setSelected(false);
            } else {
                adapter.selectedPaths.add(path);
                holder.binding.image.setSelected(true);
            }
            if (adapter.listener != null) {
                ((MyCreationSelectionListener) adapter.listener).onSelectionChanged(adapter.selectedPaths);
            }
        } else {
            if (adapter.listener != null) {
                // The path that is sent comes from the activity's creationPaths at the live
                // adapter position, not from the captured path field. creationPaths must therefore
                // stay in the same order as the adapter's paths.
                int position = holder.getAdapterPosition();
                Intent intent = new Intent(((MyCreationSelectionListener) adapter.listener).activity, TattooPreviewActivity.class);
                intent.putExtra("Path", ((MyCreationSelectionListener) adapter.listener).activity.creationPaths.get(position));
                intent.putExtra("from", "Creation");
                ((MyCreationSelectionListener) adapter.listener).activity.startActivity(intent);
            }
        }
    }
}
