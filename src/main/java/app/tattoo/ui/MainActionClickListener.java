/*
 * Each click makes the main activity reload its template categories. The view that was clicked is
 * not used.
 */
package app.tattoo.ui;

import android.view.View;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class MainActionClickListener implements View.OnClickListener {
    public final TattooMainActivity activity;

    @Override
    public void onClick(View view) {
        this.activity.loadTemplateCategories();
    }

    public MainActionClickListener(TattooMainActivity tattooMainActivity) {
        this.activity = tattooMainActivity;
    }
}
