/*
 * Serves AdMob native and interstitial ads from shared static state. Native ads go through
 * loadNativeAd: a caller with a lifecycle and callback takes a queued ad from pendingAds if it is
 * under an hour old, and each such delivery triggers a background refill that is skipped while an
 * ad is already queued or loading. showNativeAd wraps this and binds the ad into a big or small
 * layout inside a FrameLayout. Interstitials are held one at a time in loadedAd with their load
 * time; showInterstitial takes that ad, and dismissal, show failure, a missing ad or an expired
 * one each lead to loadInterstitial.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.base.BaseDateTime;

import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.pro.PremiumPrefs;
import jalteno.fonttattoo.tattoodesign.adutils.LeakObserver;
import jalteno.fonttattoo.tattoodesign.application.BaseApplication;
import jalteno.tattoomaker.fonttattoodesign.R;

public class AdManager {

    /**
     * Rebuilt from the given context on every showNativeAd and showInterstitialEvery* call before
     * isAdRemoved is read.
     */
    public static PremiumPrefs proChecker;
    /**
     * Native ads waiting for a caller; each entry pairs the ad with its load time in epoch millis
     * and the EmptyAdListener created for its request. Only AdLoadParams adds entries, on refill
     * loads, and loadNativeAd drains them.
     */
    public static final Queue<Pair<NativeAd, Pair<Long, EmptyAdListener>>> pendingAds = new ConcurrentLinkedQueue<>();
    /**
     * True while a native request is in flight; AdLoadParams clears it on success and the AdLoader
     * failure callback clears it on error. A refill is skipped while it is set.
     */
    public static final AtomicBoolean loading = new AtomicBoolean();
    /**
     * The one ready interstitial with its load time, or null. showInterstitial takes it with
     * getAndSet(null), so a given ad is handed out only once.
     */
    public static final AtomicReference<Pair<InterstitialAd, Long>> loadedAd = new AtomicReference<>();
    /**
     * Set by loadInterstitial so that a second request is not started while one is pending.
     */
    public static final AtomicBoolean interstitialLoading = new AtomicBoolean();
    /**
     * Shared by both showInterstitialEvery* methods, so calls to one shift the parity seen by the
     * other.
     */
    public static final AtomicInteger clickCount = new AtomicInteger();

    // True when the load time shifted by the given period already lies in the past
    public static boolean isExpired(long loadTime, int period) {
        // A period of 0 skips the shift, so any past load time counts as expired. Callers pass 1
        // for queued native ads and 4 for interstitials, in hours.
        BaseDateTime dateTime = new DateTime(loadTime);
        // Example with period 1: a load time of 10:00:00 is shifted to 11:00:00 (3,600,000 ms
        // later), so the ad counts as expired once the clock passes 11:00:00.
        if (period != 0) {
            long shiftedMillis = dateTime.getChronology().hours().add(dateTime.getMillis(), period);
            if (shiftedMillis != dateTime.getMillis()) {
                dateTime = new DateTime(shiftedMillis, dateTime.getChronology());
            }
        }
        DateTimeUtils.MillisProvider millisProvider = DateTimeUtils.SYSTEM_MILLIS_PROVIDER;
        long currentTimeMillis = System.currentTimeMillis();
        // Strictly less than, so a shifted time equal to now is not yet expired.
        return dateTime.getMillis() < currentTimeMillis;
    }


    /**
     * Read at class load from BaseApplication.appContext, which must already be set;
     * loadInterstitial re-reads it on each call, while loadNativeAd uses whatever is stored.
     */
    public static SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext);

    /**
     * Loads interstitial ad
     *
     * @param activity context used to load the ad
     */
    public static void loadInterstitial(final Context activity) {
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext);
            // When the "hideAd" flag is true, no interstitial is requested.
            if (preferences.getBoolean("hideAd", false)) {
                return;
            }
            // An ad already held is kept; no new one is fetched until showInterstitial or
            // SplashAdCallback clears loadedAd.
            if (loadedAd.get() != null) return;
            Context appContext = BaseApplication.appContext;

            // getAndSet checks and claims the flag in one step, so two callers cannot both pass;
            // it is cleared again in the failure callback, the success callback or the catch
            // below.
            if (interstitialLoading.getAndSet(true)) return;
            String adId = activity.getResources().getString(R.string.interstitial_ad_id);

            AdRequest.Builder builder = new AdRequest.Builder();
            final AdRequest adRequest = builder.build();

            InterstitialAd.load(activity, adId, adRequest, new InterstitialAdLoadCallback() {

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    interstitialLoading.set(false);
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitial) {
                    // This method is called only when ad is loaded
                    Pair<InterstitialAd, Long> pair = new Pair<>(interstitial, System.currentTimeMillis());
                    // The stored timestamp lets showInterstitial discard the ad once it is four
                    // hours old.
                    loadedAd.set(pair);
                    interstitialLoading.set(false);
                }
            });

        } catch (Exception ex) {
            interstitialLoading.set(false);
        }
    }

    /**
     * Returns false only when "hideAd" is set; otherwise true, whether an ad was delivered, is
     * pending or the request failed. A null lifecycleOwner or callback makes this a refill call
     * that queues the result instead of delivering it.
     */
    public static boolean loadNativeAd(final LifecycleOwner lifecycleOwner, final NativeAdListener callback) {

        if (preferences.getBoolean("hideAd", false)) {
            return false;
        }
        Context appContext = BaseApplication.appContext;

        // Direct delivery needs both arguments; a null in either marks a background refill.
        boolean retrieveFromQueue = (callback == null || lifecycleOwner == null);

        try {

            if (!retrieveFromQueue) {
                // remove() throws NoSuchElementException on an empty queue, and the catch below
                // turns that into a fresh network request for this caller.
                Pair<NativeAd, Pair<Long, EmptyAdListener>> pair = pendingAds.remove();
                Pair<Long, EmptyAdListener> pair_time = pair.second;
                Long loadingTime = pair_time.first;
                // Period 1: a queued ad is used only within an hour of loading.
                if (!isExpired(loadingTime, 1)) {
                    callback.onNativeAdLoaded(pair.first, pair_time.second);
                    // Delivering a queued ad at once starts a refill, so the next caller may find
                    // one waiting.
                    loadNativeAd(null, null);
                    return true;
                } else {
                    // The expired ad has already been removed, so the recursion tries the next
                    // entry; once the queue is empty it falls through to a network request with
                    // this same callback.
                    loadNativeAd(lifecycleOwner, callback);
                    return true;
                }
            } else {
                // Example: one queued ad with loading false gives 1 + 0 = 1, so no request; an
                // empty queue with a load in flight gives 0 + 1 = 1, also none. Only 0 + 0 goes on
                // to request.
                if (pendingAds.size() + (loading.get() ? 1 : 0) >= 1) {
                    return true;

                }
            }
        } catch (Exception ignored) {
            // no queued ad available; a new one is requested below
        }

        try {

            // Set before the request is built. It is cleared when the ad arrives (AdLoadParams) or in
            // the failure callback below.
            loading.set(true);
            Context context = BaseApplication.appContext;

            String adId = context.getString(R.string.native_ad_id);

            // A fresh listener per request; AdLoadParams keeps it with the ad, so the pair reaches
            // either the queue or the callback.
            final EmptyAdListener adListener = new EmptyAdListener();

            // AdLoadParams decides delivery: for refills it appends to pendingAds with the current
            // time, otherwise it calls the callback directly.
            AdLoadParams callbackInfo = new AdLoadParams(retrieveFromQueue, lifecycleOwner, adListener, callback);

            final boolean loadNewFromQueue = retrieveFromQueue;
            AdLoader adLoader = new AdLoader.Builder(context, adId).forNativeAd(callbackInfo)
                    .withAdListener(new com.google.android.gms.ads.AdListener() {

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // On failure only the loading flag is reset; a waiting caller's callback
                        // receives no call.
                        if (!loadNewFromQueue) {
                            Objects.requireNonNull(callback);
                        }
                        loading.set(false);
                    }

                    @Override
                    public void onAdClicked() {
                        Objects.requireNonNull(adListener);
                    }
                }).build();

            AdRequest adRequest = new AdRequest.Builder().build();

            // The result arrives later, through AdLoadParams or the failure callback above.
            adLoader.loadAd(adRequest);
        } catch (Exception ex) {
        }
        return true;
    }


    /**
     * Returns false and hides frameLayout when ads are removed, otherwise loadNativeAd's result.
     * Binding may happen later, when a network request completes, so context, frameLayout and
     * lifecycle must still be usable at that point.
     */
    public static boolean showNativeAd(final Context context, LifecycleOwner lifecycle, final FrameLayout frameLayout, final boolean large) {


        proChecker = new PremiumPrefs(context);
        if (proChecker.isAdRemoved()) {
            frameLayout.setVisibility(View.GONE);
            return false;
        }


        return loadNativeAd(lifecycle, new NativeAdListener() {

            @Override
            public void onNativeAdLoaded(NativeAd nativeAd, EmptyAdListener adListener) {
                NativeAdView template;
                // large picks ad_big_native, which adds a MediaView; ad_small_native has no media
                // slot.
                if (large) {
                    template = (NativeAdView) LayoutInflater.from(context).inflate(R.layout.ad_big_native, null);

                    ((NativeAdView) template).setMediaView((MediaView) template.findViewById(R.id.ad_media));
                    ((NativeAdView) template).setHeadlineView(template.findViewById(R.id.ad_headline));
                    ((NativeAdView) template).setBodyView(template.findViewById(R.id.ad_body));
                    ((NativeAdView) template).setCallToActionView(template.findViewById(R.id.ad_call_to_action));
                    ((NativeAdView) template).setIconView(template.findViewById(R.id.ad_app_icon));
                    ((NativeAdView) template).setStarRatingView(template.findViewById(R.id.ad_rating));

                    // Missing text assets use INVISIBLE so their views keep their space and the
                    // layout does not shift; a missing icon uses GONE instead.
                    if (nativeAd.getHeadline() == null) {
                        ((NativeAdView) template).getHeadlineView().setVisibility(View.INVISIBLE);
                    } else {
                        ((NativeAdView) template).getHeadlineView().setVisibility(View.VISIBLE);
                        ((TextView) ((NativeAdView) template).getHeadlineView()).setText(nativeAd.getHeadline());
                    }


                    if (nativeAd.getMediaContent() == null) {
                        ((NativeAdView) template).getMediaView().setVisibility(View.INVISIBLE);
                    } else {
                        ((NativeAdView) template).getMediaView().setVisibility(View.VISIBLE);
                        ((NativeAdView) template).getMediaView().setMediaContent(nativeAd.getMediaContent());
                    }

                    // Optional assets are checked before they are displayed.
                    if (nativeAd.getBody() == null) {
                        ((NativeAdView) template).getBodyView().setVisibility(View.INVISIBLE);
                    } else {
                        ((NativeAdView) template).getBodyView().setVisibility(View.VISIBLE);
                        ((TextView) ((NativeAdView) template).getBodyView()).setText(nativeAd.getBody());
                    }

                    if (nativeAd.getCallToAction() == null) {
                        ((NativeAdView) template).getCallToActionView().setVisibility(View.INVISIBLE);
                    } else {
                        ((NativeAdView) template).getCallToActionView().setVisibility(View.VISIBLE);
                        ((Button) ((NativeAdView) template).getCallToActionView()).setText(nativeAd.getCallToAction());
                    }

                    // The icon's drawable is set on the icon view.
                    if (nativeAd.getIcon() == null) {
                        ((NativeAdView) template).getIconView().setVisibility(View.GONE);
                    } else {
                        ((ImageView) ((NativeAdView) template).getIconView()).setImageDrawable(
                                nativeAd.getIcon().getDrawable());
                        ((NativeAdView) template).getIconView().setVisibility(View.VISIBLE);
                    }

                    // The rating is a Double converted to float for RatingBar; setNativeAd after
                    // it registers the ad with the views set above, so it stays last.
                    if (nativeAd.getStarRating() == null) {
                        ((NativeAdView) template).getStarRatingView().setVisibility(View.INVISIBLE);
                    } else {
                        ((RatingBar) ((NativeAdView) template).getStarRatingView())
                                .setRating(nativeAd.getStarRating().floatValue());
                        ((NativeAdView) template).getStarRatingView().setVisibility(View.VISIBLE);
                    }
                    ((NativeAdView) template).setNativeAd(nativeAd);

                } else {
                    // Same binding as the large layout, without the MediaView.
                    template = (NativeAdView) LayoutInflater.from(context).inflate(R.layout.ad_small_native, null);


                    ((NativeAdView) template).setHeadlineView(template.findViewById(R.id.ad_headline));
                    ((NativeAdView) template).setBodyView(template.findViewById(R.id.ad_body));
                    ((NativeAdView) template).setCallToActionView(template.findViewById(R.id.ad_call_to_action));
                    ((NativeAdView) template).setIconView(template.findViewById(R.id.ad_app_icon));
                    ((NativeAdView) template).setStarRatingView(template.findViewById(R.id.ad_rating));

                    if (nativeAd.getHeadline() == null) {
                        ((NativeAdView) template).getHeadlineView().setVisibility(View.INVISIBLE);
                    } else {
                        ((NativeAdView) template).getHeadlineView().setVisibility(View.VISIBLE);
                        ((TextView) ((NativeAdView) template).getHeadlineView()).setText(nativeAd.getHeadline());
                    }

                    // Optional assets are checked before they are displayed.
                    if (nativeAd.getBody() == null) {
                        ((NativeAdView) template).getBodyView().setVisibility(View.INVISIBLE);
                    } else {
                        ((NativeAdView) template).getBodyView().setVisibility(View.VISIBLE);
                        ((TextView) ((NativeAdView) template).getBodyView()).setText(nativeAd.getBody());
                    }

                    if (nativeAd.getCallToAction() == null) {
                        ((NativeAdView) template).getCallToActionView().setVisibility(View.INVISIBLE);
                    } else {
                        ((NativeAdView) template).getCallToActionView().setVisibility(View.VISIBLE);
                        ((Button) ((NativeAdView) template).getCallToActionView()).setText(nativeAd.getCallToAction());
                    }

                    if (nativeAd.getIcon() == null) {
                        ((NativeAdView) template).getIconView().setVisibility(View.GONE);
                    } else {
                        ((ImageView) ((NativeAdView) template).getIconView()).setImageDrawable(
                                nativeAd.getIcon().getDrawable());
                        ((NativeAdView) template).getIconView().setVisibility(View.VISIBLE);
                    }

                    if (nativeAd.getStarRating() == null) {
                        ((NativeAdView) template).getStarRatingView().setVisibility(View.INVISIBLE);
                    } else {
                        ((RatingBar) ((NativeAdView) template).getStarRatingView())
                                .setRating(nativeAd.getStarRating().floatValue());
                        ((NativeAdView) template).getStarRatingView().setVisibility(View.VISIBLE);
                    }
                    ((NativeAdView) template).setNativeAd(nativeAd);
                }


                final FrameLayout container = frameLayout;
                container.removeAllViews();

                try {
                    // Any earlier ad view is removed before the new one is added, so the container
                    // holds one ad; exceptions from these view calls are ignored.
                    container.removeAllViews();
                    container.addView(template);
                    container.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                }


                // Registers LeakObserver, wrapping nativeAd.destroy(), on the given lifecycle, so
                // lifecycle must not be null here.
                lifecycle.getLifecycle().addObserver(new LeakObserver(() -> nativeAd.destroy()));

            }
        });
    }


    /*Interstitial ad management.*/

    public static void showInterstitialEverySecond(Activity context) {
        proChecker = new PremiumPrefs(context);
        if (proChecker.isAdRemoved()) {
            return;
        }
        // Example: the 1st and 3rd counted calls skip, the 2nd and 4th show.
        long incrementAndGet = clickCount.incrementAndGet();

        if (incrementAndGet % 2 == 0) {
            showInterstitial(context);
        }

    }

    public static void showInterstitialEveryTime(Activity context) {
        proChecker = new PremiumPrefs(context);
        if (proChecker.isAdRemoved()) {
            return;
        }
        long incrementAndGet = clickCount.incrementAndGet();

        // Any long modulo 1 is 0, so each call reaches showInterstitial; the counter still
        // advances, which changes the parity seen by showInterstitialEverySecond.
        if (incrementAndGet % 1 == 0) {
            showInterstitial(context);
        }

    }

    public static void showInterstitial(final Activity activity) {
        try {
            // Taking the ad out before showing means a concurrent caller finds null and only
            // requests a new one.
            Pair<InterstitialAd, Long> preLoadedAd = loadedAd.getAndSet(null);

            // The thrown exception lands in the catch below, which requests a new interstitial.
            if (preLoadedAd == null) throw new Exception("Ad is not loaded");
            // Period 4: an interstitial older than four hours is dropped unshown; loadedAd is
            // already null, so loadInterstitial does not return early.
            if (isExpired(preLoadedAd.second, 4)) {
                loadInterstitial(activity);
                return;
            }

            InterstitialAd interstitialAd = preLoadedAd.first;

            if (interstitialAd == null) throw new Exception("Ad is not loaded");

            // Attached before show, so both dismissal and show failure lead to the next load.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {


                @Override
                public void onAdDismissedFullScreenContent() {
                    loadInterstitial(activity);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    loadedAd.set(null);
                    loadInterstitial(activity);
                }
            });

            interstitialAd.show(activity);

        } catch (Exception ex) {
            loadInterstitial(activity);
        }
    }


}
