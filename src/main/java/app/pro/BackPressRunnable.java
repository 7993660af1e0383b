/*
 * Calls onBackPressed on the subscribe activity, so that the activity can be left after a delay
 * posted to its handler.
 */
package app.pro;

import jalteno.fonttattoo.tattoodesign.subscribe.TattooSubscribeActivity;

public class BackPressRunnable implements Runnable {

    public final TattooSubscribeActivity activity;

    public BackPressRunnable(TattooSubscribeActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.onBackPressed();
    }
}
