package jalteno.fonttattoo.tattoodesign.adutils;

import d.q.DefaultLifecycleObserver;
import d.q.LifecycleOwner;
import d.q.LifecycleRegistry;

import app.ads.AdListener;

/**
 * Removes itself from the owner's lifecycle in b before calling listener.onComplete, so later
 * events don't reach it.
 */
public class LeakObserver implements DefaultLifecycleObserver {

    public final AdListener listener;

    @Override
    public void b(LifecycleOwner owner) {
        ((LifecycleRegistry) owner.getLifecycle()).d("removeObserver");
        ((LifecycleRegistry) owner.getLifecycle()).a_4.j(this);
        listener.onComplete();
    }

    public LeakObserver(AdListener listener) {
        this.listener = listener;
    }
}
