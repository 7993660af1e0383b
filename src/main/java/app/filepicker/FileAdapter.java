/*
 * Shows a list of PickerFile entries in a RecyclerView, inflating one row per item and binding its
 * name, icon and a checkbox that mirrors whether the picker dialog's selected collection holds the
 * item. Every bound row gets fresh click and check listeners that act on the dialog through the
 * holder's host.
 */
package app.filepicker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jalteno.tattoomaker.fonttattoodesign.R;

public class FileAdapter extends RecyclerView.Adapter {
    /**
     * Handed to every holder as its host; the row listeners cast it to FilePickerDialog.
     */
    public FileViewHolder.PickerHost listener;
    public List<PickerFile> files = new ArrayList<PickerFile>();
    public final FilePickerDialog picker;

    public FileAdapter(FileViewHolder.PickerHost listener, FilePickerDialog picker) {
        this.listener = listener;
        this.picker = picker;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
            R.layout.tattoo_filepicker_list_item, viewGroup, false);
        return new FileViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        FileViewHolder holder = (FileViewHolder) viewHolder;
        PickerFile item = files.get(i);
        boolean isItemChecked = item.selectable && picker.selected.contains(item);
        holder.name.setText(item.getName());
        holder.icon.setImageDrawable(item.icon);
        holder.itemView.setOnClickListener(new ItemClickListener(holder, item));
        // The check listener is attached before setChecked, so a checked-state change during
        // binding runs ItemCheckListener, which updates the selection and the counter.
        holder.check.setOnCheckedChangeListener(new ItemCheckListener(holder, item));
        if (item.selectable) {
            holder.check.setChecked(isItemChecked);
            holder.check.setVisibility(View.VISIBLE);
        } else {
            holder.check.setVisibility(View.GONE);
        }
    }
}
