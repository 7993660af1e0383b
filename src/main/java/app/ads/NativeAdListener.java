package app.ads;

import e.e.b.b.a.c0.b;

public interface NativeAdListener {
    /**
     * Called with the served ad and the listener stored alongside it.
     */
    void onNativeAdLoaded(b nativeAd, EmptyAdListener adListener);
}
