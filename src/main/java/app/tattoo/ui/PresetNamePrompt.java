/*
 * Runnable that shows a dialog asking for a project name before saving. Names already in the
 * "Project Save" storage folder, after NoMediaFilter, are offered as autocomplete suggestions. OK
 * hands the name field to SaveProjectClickListener, Cancel only closes, and
 * AccentColorShowListener runs when the dialog appears.
 */
package app.tattoo.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.io.File;

import jalteno.fonttattoo.tattoodesign.TattooStorageUtils;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class PresetNamePrompt implements Runnable{

    public final TattooMainActivity activity;
    public PresetNamePrompt(TattooMainActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity);

        View presetNamePrompt = this.activity.getLayoutInflater().inflate(R.layout.tattoo_preset_name_prompt,null);
        AutoCompleteTextView nameField = presetNamePrompt.findViewById(R.id.nameField);
        String appFolder =  TattooStorageUtils.storeToPackage(this.activity, "Project Save");
        // File.list returns null when the path is not a readable directory, so the null check
        // below is needed before suggestions are added.
        String[] presets = new File(appFolder + "/").list(new NoMediaFilter(this.activity));

        if (presets != null && presets.length > 0)
            nameField.setAdapter(new ArrayAdapter<String>(this.activity, android.R.layout.simple_list_item_1, presets));
        alertDialogBuilder.setView(presetNamePrompt);
        alertDialogBuilder.setPositiveButton(this.activity.getString(android.R.string.ok), new SaveProjectClickListener(this.activity, nameField));

        // A null listener means Cancel just closes the dialog.
        alertDialogBuilder.setNegativeButton(this.activity.getString(android.R.string.cancel), null);
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.setOnShowListener(new AccentColorShowListener(this.activity, dialog));
        dialog.show();

    }
}
