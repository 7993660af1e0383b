/*
 * Each click makes the main activity reload its template categories, just as
 * MainActionClickListener does.
 */
package app.tattoo.ui;

import android.view.View;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class SecondaryActionClickListener implements View.OnClickListener {
    public final TattooMainActivity activity;

    @Override
    public void onClick(View view) {
        this.activity.loadTemplateCategories();
    }

    public SecondaryActionClickListener(TattooMainActivity tattooMainActivity) {
        this.activity = tattooMainActivity;
    }
}
