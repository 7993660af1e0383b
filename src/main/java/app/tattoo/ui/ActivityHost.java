/*
 * Wraps the main activity as a TextStylesDialog listener. LoadProjectClickListener casts the
 * dialog's listener back to this type to reach the activity.
 */
package app.tattoo.ui;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class ActivityHost implements TextStylesDialog.TextStylesListener {
    public final TattooMainActivity activity;

    public ActivityHost(TattooMainActivity tattooMainActivity) {
        this.activity = tattooMainActivity;
    }
}
