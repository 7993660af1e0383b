/*
 * Carries the main activity for ThemeAdapter theme-click callbacks. It holds nothing but that
 * activity reference.
 */
package app.tattoo.ui;

import app.tattoo.adapter.ThemeAdapter;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public final class MainActivityHolder implements ThemeAdapter.ThemeClickListener {
    public final TattooMainActivity activity;

    public MainActivityHolder(TattooMainActivity tattooMainActivity) {
        this.activity = tattooMainActivity;
    }
}
