package jalteno.fonttattoo.tattoodesign.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import d.b.c.i_2;

import e.b.a.a.BillingClient;
import e.b.a.a.BillingClientImpl;
import e.b.a.a.BillingClientStateListener;
import e.b.a.a.BillingResult;
import e.b.a.a.ProductDetails;
import e.b.a.a.ProductDetailsResponseListener;
import e.b.a.a.QueryProductDetailsParams;
import e.b.a.a.QueryPurchasesParams;
import e.e.b.b.a.a0.InterstitialAd;
import e.e.b.d.a.a.AppUpdateInfo;
import e.e.b.d.a.a.AppUpdateManager;
import e.e.b.d.a.i.OnFailureListener;
import e.e.b.d.a.i.Task;
import e.e.b.d.a.i.TaskExecutors;
import e.e.d.m.j.l.b0;
import e.e.e.Gson;

import java.util.ArrayList;
import java.util.List;

import app.ads.AdManager;
import app.ads.SplashAdCallback;
import app.ads.SplashScreenListener;
import app.pro.PremiumPrefs;
import app.dialog.tattoo.EmptyPurchaseListener;
import app.dialog.tattoo.PurchaseUpdateListener;
import app.dialog.tattoo.SplashCountdownTimer;
import app.dialog.tattoo.SplashUpdateListener;

/**
 * Splash entry point. It checks for an app update first, then connects billing and runs a
 * countdown. showInterstitialAndContinue opens TattooCategoryMainActivity.
 */
public class TattooSplashScreenActivity extends i_2 {

    public PremiumPrefs premiumPrefs;
    public static final int DEFAULT_CODE = 0;

    /**
     * Reached when the update check fails and after a RESULT_OK update result. Every call builds a
     * new billing client and starts another countdown.
     */
    public void startBillingAndCountdown() {

        BillingClient billingClient = new BillingClientImpl(true, this, EmptyPurchaseListener.INSTANCE);
        this.billingClient = billingClient;

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Products and purchases are queried only when this result code is 0. Any other
                // result only logs, and the countdown still runs.
                if (billingResult.a_4 == 0) {

                    QueryProductDetailsParams.Builder paramsBuilder = new QueryProductDetailsParams.Builder();
                    QueryProductDetailsParams.Product[] products = new QueryProductDetailsParams.Product[1];
                    QueryProductDetailsParams.Product.Builder productBuilder = new QueryProductDetailsParams.Product.Builder();
                    // The query holds exactly one product, "weekly_sub", of type "subs".
                    productBuilder.a = "weekly_sub";
                    productBuilder.b = "subs";
                    products[0] = productBuilder.build();
                    paramsBuilder.setProductList(b0.f(products));

                    final QueryProductDetailsParams queryProductDetailsParams = new QueryProductDetailsParams(paramsBuilder);
                    billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                        public void onProductDetailsResponse(BillingResult bllingResult, List<ProductDetails> productDetailsList) {
                            // Details go to "product_data" as JSON. The offers gathered from every
                            // returned product go to "purchase_data".
                            List<ProductDetails> productDetailsList2 = new ArrayList<>();
                            List<Object> subscriptionOfferDetails = new ArrayList<>();
                            productDetailsList2.addAll(productDetailsList);
                            premiumPrefs.editor.putString("product_data", new Gson().f(productDetailsList2));
                            premiumPrefs.editor.apply();

                            for (int i = 0; i < productDetailsList2.size(); i++) {
                                subscriptionOfferDetails.addAll(productDetailsList2.get(i).h);
                            }

                            premiumPrefs.editor.putString("product_data", new Gson().f(productDetailsList2));
                            premiumPrefs.editor.apply();
                            premiumPrefs.editor.putString("purchase_data", new Gson().f(subscriptionOfferDetails));
                            premiumPrefs.editor.apply();

                            Log.e("subscription", " splash -- productDetailsList.size() :: " + productDetailsList2.size());
                            Log.e("subscription", " splash -- subscriptionOfferDetails.size() :: " + subscriptionOfferDetails.size());
                        }
                    });

                    // The purchase query starts right after the details query, without waiting for
                    // it. The two callbacks may arrive in either order.
                    BillingClient client = billingClient;
                    QueryPurchasesParams.Builder params1 = new QueryPurchasesParams.Builder();
                    params1.a = "subs";
                    client.queryPurchasesAsync(params1.build(), new PurchaseUpdateListener(this));
                }
                Log.e("update", " onBillingSetupFinished ");
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e("update", " onBillingServiceDisconnected ");
            }
        });

        Log.e("update", " startConnection ");

        // 4000 ms total with a tick every 1000 ms, so 4 ticks. It starts whether or not billing
        // setup has finished.
        new SplashCountdownTimer(this, 4000L, 1000L).start();

    }

    /**
     * Success is handed to SplashUpdateListener. On failure the splash carries on with billing and
     * the countdown, so a failed check never stops startup.
     */
    public final void checkForUpdate() {

        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.a();
        appUpdateInfoTask.addOnSuccessListener(TaskExecutors.a, new SplashUpdateListener(this));
        appUpdateInfoTask.addOnFailureListener(TaskExecutors.a, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                startBillingAndCountdown();
                Log.e("update", " addOnFailureListener ");
            }
        });
    }

    public BillingClient billingClient;
    public AppUpdateManager appUpdateManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        e.e.b.d.a.a.d_2 updateComponent;
        // Builds the shared update component once, under a class lock, so concurrent callers reuse
        // a single instance. It falls back to this activity when getApplicationContext returns
        // null.
        synchronized (e.e.b.c.a.class) {
            if (e.e.b.c.a.a_4 == null) {
                Context applicationContext = getApplicationContext();
                e.e.b.d.a.a.i_2 updateModule = new e.e.b.d.a.a.i_2(applicationContext == null ? this : applicationContext);
                e.e.b.c.a.Z(updateModule, e.e.b.d.a.a.i_2.class);
                e.e.b.c.a.a_4 = new e.e.b.d.a.a.d_2(updateModule);
            }
            updateComponent = e.e.b.c.a.a_4;
        }
        this.appUpdateManager = (AppUpdateManager) updateComponent.f.zza();
        Log.e("update", " onCreate ");
        // premiumPrefs must exist before checkForUpdate, because the billing callbacks it can lead
        // to write through it.
        this.premiumPrefs = new PremiumPrefs(this);
        checkForUpdate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("update", " requestCode :: " + requestCode);
        Log.e("update", " resultCode :: " + resultCode);

        // Only results for request code 132465 are handled here.
        if (requestCode == 132465) {

            // Cancel closes the whole task stack. RESULT_OK continues startup. Any other code runs
            // the update check again.
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "Update canceled by user! Result Code: " + resultCode, Toast.LENGTH_LONG).show();
                finishAffinity();

                Log.e("update", " cancel ");

            } else {
                if (resultCode == RESULT_OK) {
                    Toast.makeText(getApplicationContext(), "Update success! Result Code: " + resultCode, Toast.LENGTH_LONG).show();
                    startBillingAndCountdown();

                    Log.e("update", " ok ");

                } else {
                    Toast.makeText(getApplicationContext(), "Update Failed! Result Code: " + resultCode, Toast.LENGTH_LONG).show();
                    checkForUpdate();

                    Log.e("update", " else ");
                }
            }
        }
    }

    /**
     * Both paths open TattooCategoryMainActivity with extra "from" set to "splash". This activity
     * is not finished here.
     */
    public void showInterstitialAndContinue() {
        SplashScreenListener listener = new SplashScreenListener() {
            @Override
            public void onContinue(boolean isAdShowed) {
                Intent intent = new Intent(TattooSplashScreenActivity.this, TattooCategoryMainActivity.class);
                intent.putExtra("from", "splash");
                startActivity(intent);

                Log.e("update", " startMainActivity   onContinue ");
            }
        };
        // Premium users skip the ad; otherwise show the preloaded interstitial if it is still fresh
        if ((AdManager.premiumPrefs = new PremiumPrefs(this)).isPremium()
                || AdManager.interstitialShowCount.incrementAndGet() % 1L != 0L) {
            listener.onContinue(false);
        } else {
            try {
                // getAndSet(null) empties the shared slot, so a loaded ad is taken at most once.
                // The Long in second is checked by isAdExpired with 4.
                Pair loadedAd = AdManager.loadedInterstitial.getAndSet(null);
                if (loadedAd == null) {
                    throw new Exception("Ad is not loaded");
                }
                // A stale ad is dropped and a new load started. The user continues without an ad.
                if (AdManager.isAdExpired((Long) loadedAd.second, 4)) {
                    AdManager.loadInterstitial(this);
                    listener.onContinue(false);
                } else {
                    InterstitialAd interstitialAd = (InterstitialAd) loadedAd.first;
                    if (interstitialAd == null) {
                        throw new Exception("Ad is not loaded");
                    }
                    interstitialAd.b(new SplashAdCallback(listener, this));
                    interstitialAd.show(this);
                }
            } catch (Exception e) {
                listener.onContinue(false);
                AdManager.loadInterstitial(this);
            }
        }
    }
}
