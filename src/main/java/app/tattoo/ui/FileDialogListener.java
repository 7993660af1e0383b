package app.tattoo.ui;

import java.io.File;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class FileDialogListener implements ActionListener {
    public final TattooMainActivity.MainActivityDialogHost owner;

    public FileDialogListener(TattooMainActivity.MainActivityDialogHost owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm() {
        // Confirm only closes the file dialog. Cancel also reopens the project.
        TattooMainActivity.closeFileDialog(owner.activity);
        if (owner.activity.dialogUnused != null && owner.activity.dialogUnused.isShowing())
            owner.activity.dialogUnused.dismiss();
    }

    @Override
    public void onCancel() {
        // The project is reopened from the folder that holds filePath. getParent() returns null
        // when the path has no parent part.
        File file = new File(owner.filePath);
        String path = file.getParent();
        owner.activity.openProject(path, false);
        TattooMainActivity.closeFileDialog(owner.activity);
        if (owner.activity.dialogUnused != null && owner.activity.dialogUnused.isShowing())
            owner.activity.dialogUnused.dismiss();
    }
}
