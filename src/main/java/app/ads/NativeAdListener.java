/*
 * Receives a native ad from AdManager, fresh from the network or from its queue.
 */
package app.ads;

import com.google.android.gms.ads.nativead.NativeAd;

public interface NativeAdListener {
    void onNativeAdLoaded(NativeAd nativeAd, EmptyAdListener adListener);
}
