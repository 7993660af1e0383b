package app.tattoo.ui;

import android.view.View;

import app.threading.MainThreadTask;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

/**
 * Main-thread task that hides the working area. INVISIBLE keeps the space it takes in the layout.
 */
public class HideViewCallback implements MainThreadTask {
    public final TattooMainActivity.MainActivityTabHost owner;

    public HideViewCallback(TattooMainActivity.MainActivityTabHost owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.activity.workingArea.setVisibility(View.INVISIBLE);
    }
}
