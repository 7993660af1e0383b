/*
 * Handles a pick from a list of recoverable projects. It asks for confirmation and, on yes, has
 * the activity load the picked entry. The folder path and the array of names are fixed at
 * construction, and the index passed to onClick chooses the name.
 */
package app.tattoo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import java.io.File;

import androidx.core.content.ContextCompat;

import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class RecoverConfirmListener implements DialogInterface.OnClickListener {
    public final TattooMainActivity activity;
    public final String folderPath;
    public final String[] fileNames;
    public final AlertDialog.Builder builder;

    public RecoverConfirmListener(TattooMainActivity tattooMainActivity, String folderPath, String[] fileNames, AlertDialog.Builder builder) {
        this.activity = tattooMainActivity;
        this.folderPath = folderPath;
        this.fileNames = fileNames;
        this.builder = builder;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, final int index) {
        // index is the picked entry. It is final so the positive-button handler can open
        // fileNames[index] joined to folderPath.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(R.string.confirm_operation);
        builder.setMessage(R.string.confirm_recover);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The path is the folder, the platform separator and the chosen name. For example,
                // folderPath "/saves" with fileNames[index] "demo" loads "/saves/demo", since
                // File.separator is "/" on Android. An index outside the array throws
                // ArrayIndexOutOfBoundsException.
                RecoverConfirmListener.this.activity.loadProject(RecoverConfirmListener.this.folderPath + File.separator + RecoverConfirmListener.this.fileNames[index], false);
            }
        });
        // No has no listener, so it only closes the confirmation and nothing is loaded.
        builder.setNegativeButton(android.R.string.no, null);
        final AlertDialog create = builder.create();
        // The accent tint is applied once the dialog is shown, because -2 (negative) and -1
        // (positive) return buttons only after show.
        create.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = create.getButton(-2);
                button.setTextColor(ContextCompat.getColor(RecoverConfirmListener.this.activity, R.color.colorAccent));
                Button button2 = create.getButton(-1);
                button2.setTextColor(ContextCompat.getColor(RecoverConfirmListener.this.activity, R.color.colorAccent));
            }
        });
        create.show();
    }
}
