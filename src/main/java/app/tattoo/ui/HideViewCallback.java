/*
 * Main-thread task for the image save task that makes the activity's working area invisible.
 * INVISIBLE keeps the area's layout space.
 */
package app.tattoo.ui;

import android.view.View;

import app.threading.ThreadHelper.MainThreadTask;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class HideViewCallback implements MainThreadTask {
    public final TattooMainActivity.SaveImageTask owner;

    public HideViewCallback(TattooMainActivity.SaveImageTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.workingArea.setVisibility(View.INVISIBLE);
    }
}
