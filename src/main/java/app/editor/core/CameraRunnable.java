package app.editor.core;

import app.dialog.tattoo.CameraLaunchRunnable;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

/**
 * Opens the camera for a background photo. The photo goes to the activity's cameraFile, and the
 * result comes back to onActivityResult with request code 16.
 */
public class CameraRunnable implements Runnable {
    public final TattooMainActivity activity;

    public CameraRunnable(TattooMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CameraLaunchRunnable.launch(activity, activity::createCameraFile);
    }
}
