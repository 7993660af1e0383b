/*
 * Checks the name typed in a save dialog. It then either saves the project at once or, when a
 * project folder of that name already exists, asks before going on. The name is used exactly as
 * typed, without trimming.
 */
package app.tattoo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import java.io.File;

import jalteno.fonttattoo.tattoodesign.TattooStorageUtils;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class SaveProjectClickListener implements DialogInterface.OnClickListener {
    public final TattooMainActivity activity;
    public final AutoCompleteTextView nameInput;

    public SaveProjectClickListener(TattooMainActivity tattooMainActivity, AutoCompleteTextView autoCompleteTextView) {
        this.activity = tattooMainActivity;
        this.nameInput = autoCompleteTextView;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String name = this.nameInput.getText().toString();
        // Empty input and the name "autosave" are both refused with a toast, and the action ends
        // there.
        if (name.isEmpty() || name.equals("autosave")) {
            Toast.makeText(this.activity, this.activity.getString(R.string.invalid_name), Toast.LENGTH_SHORT).show();
            return;
        }
        // For example, "rose" is checked as the "rose" entry under the package's "Project Save"
        // folder.
        if (new File(TattooStorageUtils.storeToPackage(activity, "Project Save") + "/" + name).exists()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.confirm_operation);
            builder.setMessage(R.string.project_exists);
            builder.setNegativeButton(android.R.string.cancel, null);
            // OK passes the name on to TemplateSelectClickListener. Cancel has no listener, so it
            // just closes the dialog.
            builder.setPositiveButton(android.R.string.ok, new TemplateSelectClickListener(activity, name));
            AlertDialog create = builder.create();
            create.setOnShowListener(new AlertButtonTintListener(activity, create));
            create.show();
        } else {
            // With no existing folder of that name, the project is saved directly without asking.
            activity.saveProject(name);
        }
    }
}
