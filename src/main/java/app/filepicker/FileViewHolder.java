/*
 * Holds one picker row's icon, name and checkbox views, looked up once by id, plus the host the
 * row listeners act on.
 */
package app.filepicker;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jalteno.tattoomaker.fonttattoodesign.R;

public class FileViewHolder extends RecyclerView.ViewHolder {
    public PickerHost host;
    public TextView name;
    public ImageView icon;
    public CheckBox check;

    public FileViewHolder(View view, PickerHost host) {
        super(view);
        this.host = host;
        icon = (ImageView) view.findViewById(R.id.item_icon_imageview);
        name = (TextView) view.findViewById(R.id.item_name_textview);
        check = (CheckBox) view.findViewById(R.id.item_check);
    }

    /**
     * Empty marker; the listeners cast the host to FilePickerDialog, so other implementations fail
     * on the first click or check.
     */
    public static interface PickerHost {
    }
}
