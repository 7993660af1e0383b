package jalteno.fonttattoo.tattoodesign.adutils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import app.ads.AdListener;

/**
 * Removes itself from the owner's lifecycle in onDestroy before calling listener.onComplete, so
 * later events don't reach it.
 */
public class LeakObserver implements LifecycleObserver {

    public final AdListener listener;

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(LifecycleOwner owner) {
        owner.getLifecycle().removeObserver(this);
        listener.onComplete();
    }

    public LeakObserver(AdListener listener) {
        this.listener = listener;
    }
}
