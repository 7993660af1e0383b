/*
 * Handles a tap on a picker row: directories open in the dialog; files are reported, and the
 * dialog dismissed, only in FILE_CHOOSER mode.
 */
package app.filepicker;

import android.view.View;

public class ItemClickListener implements View.OnClickListener {
    public final FileViewHolder holder;
    public final PickerFile item;

    public ItemClickListener(FileViewHolder holder, PickerFile item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        FilePickerDialog dialog = (FilePickerDialog) holder.host;
        if (item.isDirectory()) {
            dialog.openDirectory(item.getPath());
        } else if (dialog.mode == FilePickerDialog.Mode.FILE_CHOOSER) {
            FilePickerDialog.OnFileSelectedListener fileListener = dialog.fileListener;
            // Without a listener a tap on a file does nothing and the dialog stays open.
            if (fileListener != null) {
                fileListener.onFileSelected(item);
                dialog.dismiss();
            }
        }
    }
}
