// Stand-in for the Google Mobile Ads SDK (not served here): native ad loader; every load succeeds,
// answered on the main looper with a text-only test ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Every load succeeds with one fixed ad lacking icon, media and rating; ad unit and AdListener are
 * ignored, so no failure or click arrives.
 */
public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener listener;

    AdLoader(NativeAd.OnNativeAdLoadedListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNativeAdLoaded(new NativeAd() {
            public String getHeadline() { return "Test Ad"; }
            public String getBody() { return "Stand-in native ad"; }
            public String getCallToAction() { return "Open"; }
            public NativeAd.Image getIcon() { return null; }
            public MediaContent getMediaContent() { return null; }
            public Double getStarRating() { return null; }
            public void destroy() { }
        }));
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener listener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
