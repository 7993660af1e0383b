/*
 * Handles the two answers of a dialog shown during a template download. Confirm only closes the
 * progress dialog and the theme dialog. Cancel first reloads the template from the folder of the
 * downloaded data file, passing false, and then closes the same dialogs.
 */
package app.tattoo.ui;

import java.io.File;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class FileDialogListener implements ActionListener {
    public final TattooMainActivity.TemplateDownloadTask owner;

    public FileDialogListener(TattooMainActivity.TemplateDownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm() {
        TattooMainActivity.dismissProgressDialog(owner.activity);
        // themeDialog may be null, and it is dismissed only while it is showing.
        if (owner.activity.themeDialog != null && owner.activity.themeDialog.isShowing())
            owner.activity.themeDialog.dismiss();
    }

    @Override
    public void onCancel() {
        // The project is reopened from the folder that holds dataFilePath. getParent() returns null
        // when the path has no parent part.
        File file = new File(owner.dataFilePath);
        String path = file.getParent();
        owner.activity.loadTemplate(path, false);
        TattooMainActivity.dismissProgressDialog(owner.activity);
        if (owner.activity.themeDialog != null && owner.activity.themeDialog.isShowing())
            owner.activity.themeDialog.dismiss();
    }
}
