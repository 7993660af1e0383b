package app.tattoo.ui;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

/**
 * Keeps a fixed reference to the main activity for TextEditorDialog callbacks.
 */
public class ActivityHolder implements TextEditorDialog.EditorCallback {

	public final TattooMainActivity activity;

	public ActivityHolder(TattooMainActivity activity) {
		this.activity = activity;
	}
}
