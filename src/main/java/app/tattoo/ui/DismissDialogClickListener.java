package app.tattoo.ui;

import android.view.View;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class DismissDialogClickListener implements View.OnClickListener {
    public final TattooMainActivity activity;

    @Override
    public void onClick(View view) {
        // The activity's themeDialog must be set before this click fires.
        this.activity.themeDialog.dismiss();
    }

    public DismissDialogClickListener(TattooMainActivity tattooMainActivity) {
        this.activity = tattooMainActivity;
    }
}
