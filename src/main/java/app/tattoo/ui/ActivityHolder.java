package app.tattoo.ui;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

/**
 * Keeps a fixed reference to the main activity for ActivityDialog callbacks.
 */
public class ActivityHolder implements ActivityDialog.ActivityCallback {

	public final TattooMainActivity activity;

	public ActivityHolder(TattooMainActivity activity) {
		this.activity = activity;
	}
}
