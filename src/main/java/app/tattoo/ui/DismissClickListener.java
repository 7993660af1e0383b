/*
 * Click handler that closes the activity's pro dialog. proDialog must already exist when the view
 * is clicked.
 */
package app.tattoo.ui;

import android.view.View;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class DismissClickListener implements View.OnClickListener {
    public final TattooMainActivity activity;

    public DismissClickListener(TattooMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.proDialog.dismiss();
    }
}
