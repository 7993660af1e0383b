/*
 * Keeps the picker dialog's selection in step with one row's checkbox, adding or removing the
 * row's file and refreshing the selection counter.
 */
package app.filepicker;

import android.view.View;
import android.widget.CompoundButton;

public class ItemCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final FileViewHolder holder;
    public final PickerFile item;

    public ItemCheckListener(FileViewHolder holder, PickerFile item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
        // The counter is shown after every change, including when the selection falls to zero.
        if (checked) {
            ((FilePickerDialog) holder.host).selected.add(item);
        } else {
            ((FilePickerDialog) holder.host).selected.remove(item);
        }
        ((FilePickerDialog) holder.host).counter.setVisibility(View.VISIBLE);
        ((FilePickerDialog) holder.host).counter.setText(
            ((FilePickerDialog) holder.host).selected.size() + "");
    }
}
