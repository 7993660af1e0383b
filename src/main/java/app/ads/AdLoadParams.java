package app.ads;

import e.e.b.b.a.c0.b;

/**
 * Bundles the state of one native ad request and is handed to k80 when the loader is built.
 * retrieveFromQueue is true for refills that have no waiting caller.
 */
public final class AdLoadParams implements b.c_2 {
    public final boolean retrieveFromQueue;
    public final d.q.l_2 lifecycleOwner;
    public final EmptyAdListener adListener;
    public final NativeAdListener callback;

    public AdLoadParams(boolean retrieveFromQueue, d.q.l_2 lifecycleOwner, EmptyAdListener adListener, NativeAdListener callback) {
        this.retrieveFromQueue = retrieveFromQueue;
        this.lifecycleOwner = lifecycleOwner;
        this.adListener = adListener;
        this.callback = callback;
    }
}
