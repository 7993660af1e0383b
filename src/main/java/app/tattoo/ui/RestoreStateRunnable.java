/*
 * Restores saved object state into the activity when run, so the restore can be posted to run
 * later.
 */
package app.tattoo.ui;

import android.os.Bundle;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class RestoreStateRunnable implements Runnable {
    public final TattooMainActivity activity;
    public final Bundle savedState;

    @Override
    public void run() {
        Bundle bundle = this.savedState;
        // A null Bundle means there is nothing to restore, and the activity is left untouched.
        if (bundle != null) {
            this.activity.restoreObjectsState(bundle);
        }
    }

    public RestoreStateRunnable(TattooMainActivity tattooMainActivity, Bundle bundle) {
        this.activity = tattooMainActivity;
        this.savedState = bundle;
    }
}
