package app.ads;

import android.util.Pair;

import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Bundles the state of one native ad request and is handed to the AdLoader when it is built.
 * retrieveFromQueue is true for refills that have no waiting caller.
 */
public final class AdLoadParams implements NativeAd.OnNativeAdLoadedListener {
    public final boolean retrieveFromQueue;
    public final LifecycleOwner lifecycleOwner;
    public final EmptyAdListener adListener;
    public final NativeAdListener callback;

    public AdLoadParams(boolean retrieveFromQueue, LifecycleOwner lifecycleOwner, EmptyAdListener adListener, NativeAdListener callback) {
        this.retrieveFromQueue = retrieveFromQueue;
        this.lifecycleOwner = lifecycleOwner;
        this.adListener = adListener;
        this.callback = callback;
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        // A refill goes to the queue with its load time; a waiting caller gets the ad at once.
        AdManager.loading.set(false);
        if (retrieveFromQueue) {
            AdManager.pendingAds.add(new Pair<>(nativeAd, new Pair<>(System.currentTimeMillis(), adListener)));
        } else {
            callback.onNativeAdLoaded(nativeAd, adListener);
        }
    }
}
