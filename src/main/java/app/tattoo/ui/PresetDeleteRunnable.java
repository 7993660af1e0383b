/*
 * Asks the user to confirm deleting a saved text style preset. On yes, it marks the preset's
 * folder as deleted and removes the preset's tile from the styles dialog's grid. The styles
 * dialog, the preset folder and the preset view are fixed at construction. Each call to run()
 * builds a new confirmation and shows it.
 */
package app.tattoo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.io.File;

import app.editor.options.PresetItemView;
import jalteno.tattoomaker.fonttattoodesign.R;

public class PresetDeleteRunnable implements Runnable {
    public final TextStylesDialog dialog;
    public final File presetDir;
    public final PresetItemView presetView;

    @Override
    public void run() {
        String string = this.dialog.getContext().getString(R.string.preset_delete_confirm);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.dialog.getContext());
        builder.setTitle(this.dialog.getContext().getString(R.string.confirm_operation));
        builder.setMessage(string);
        // The negative button has no listener, so No only closes the confirmation and leaves the
        // preset in place.
        builder.setNegativeButton(android.R.string.no, null);
        builder.setPositiveButton(this.dialog.getContext().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String absolutePath = PresetDeleteRunnable.this.presetDir.getAbsolutePath();
                // The folder gets a "deleted" marker first. No result is checked before the view is removed.
                GraphicsUtils.createFileInDir(new File(absolutePath), "deleted");
                PresetDeleteRunnable.this.dialog.customStylesGrid.removeView(PresetDeleteRunnable.this.presetView);
                // When the last tile is gone, both style sections are hidden and the warning view
                // is shown in their place. While other tiles remain, only the removed tile
                // disappears.
                if (PresetDeleteRunnable.this.dialog.customStylesGrid.getChildCount() == 0) {
                    PresetDeleteRunnable.this.dialog.customStylesHolder.setVisibility(View.GONE);
                    PresetDeleteRunnable.this.dialog.defaultStylesHolder.setVisibility(View.GONE);
                    PresetDeleteRunnable.this.dialog.warningView.setVisibility(View.VISIBLE);
                }
            }
        });
        final AlertDialog create = builder.create();
        // The tint waits for onShow because the buttons exist only once the dialog is shown. -2
        // and -1 are the negative and positive buttons, both set to the accent colour from the
        // styles dialog's resources.
        create.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                create.getButton(-2).setTextColor(PresetDeleteRunnable.this.dialog.getContext().getResources().getColor(R.color.colorAccent));
                create.getButton(-1).setTextColor(PresetDeleteRunnable.this.dialog.getContext().getResources().getColor(R.color.colorAccent));
            }
        });
        create.show();
    }

    public PresetDeleteRunnable(TextStylesDialog textStylesDialog, File file, PresetItemView presetItemView) {
        this.dialog = textStylesDialog;
        this.presetDir = file;
        this.presetView = presetItemView;
    }
}
