/*
 * Shows the splash screen: onCreate checks for an app update, and the update outcome leads to
 * startBillingAndCountdown. That method connects to Google Play Billing, caches the weekly
 * subscription's product and offer data in premiumPrefs, queries owned subscriptions and starts a
 * countdown. showInterstitialAndContinue opens the category screen, first showing a preloaded
 * interstitial from AdManager unless the user is premium or no fresh ad is available. A failed
 * in-app update result loops back to checkForUpdate, and a cancelled one closes the app's
 * activities. premiumPrefs and appUpdateManager are set in onCreate and must exist before these
 * paths run.
 */
package jalteno.fonttattoo.tattoodesign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.AdManager;
import app.ads.SplashAdCallback;
import app.ads.SplashScreenListener;
import app.pro.PremiumPrefs;
import app.dialog.tattoo.EmptyPurchaseListener;
import app.dialog.tattoo.PurchaseUpdateListener;
import app.dialog.tattoo.SplashCountdownTimer;
import app.dialog.tattoo.SplashUpdateListener;

public class TattooSplashScreenActivity extends AppCompatActivity {

    /**
     * Created in onCreate before checkForUpdate, so the product details callback can write to its
     * editor.
     */
    public PremiumPrefs premiumPrefs;
    public static final int DEFAULT_CODE = 0;

    /**
     * Holds the splash for the purchase query's answer (PurchaseUpdateListener).
     */
    public static class SplashCallbackHolder {
        public final TattooSplashScreenActivity activity;

        SplashCallbackHolder(TattooSplashScreenActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Reached when the update check fails or finds no update, and after a RESULT_OK update result.
     * Every call builds a new billing client and starts another countdown.
     */
    public void startBillingAndCountdown() {

        // A new billing client is built and stored on every call, replacing any earlier one in
        // billingClient; purchase updates go to EmptyPurchaseListener.
        BillingClient billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(EmptyPurchaseListener.INSTANCE).build();
        this.billingClient = billingClient;

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Response code 0 is BillingResponseCode.OK; on any other code neither query runs,
                // and only the log line below and the countdown still happen.
                if (billingResult.getResponseCode() == 0) {

                    // Builds a one-item query for the subscription product weekly_sub of type
                    // subs.
                    QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder();
                    QueryProductDetailsParams.Product[] products = new QueryProductDetailsParams.Product[1];
                    QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();
                    productBuilder.setProductId("weekly_sub");
                    productBuilder.setProductType("subs");
                    products[0] = productBuilder.build();
                    paramsBuilder.setProductList(Arrays.asList(products));

                    final QueryProductDetailsParams queryProductDetailsParams = paramsBuilder.build();
                    billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                        public void onProductDetailsResponse(BillingResult bllingResult, List<ProductDetails> productDetailsList) {
                            List<ProductDetails> productDetailsList2 = new ArrayList<>();
                            List<Object> subscriptionOfferDetails = new ArrayList<>();
                            // Copies every returned product into a new list, serializes it with
                            // Gson and stores it under product_data; the loop then gathers each
                            // product's subscription offers into one flat list stored as JSON
                            // under purchase_data, so two products with two offers each give four
                            // entries.
                            productDetailsList2.addAll(productDetailsList);
                            premiumPrefs.editor.putString("product_data", new Gson().toJson(productDetailsList2));
                            premiumPrefs.editor.apply();

                            for (int i = 0; i < productDetailsList2.size(); i++) {
                                subscriptionOfferDetails.addAll(productDetailsList2.get(i).getSubscriptionOfferDetails());
                            }

                            premiumPrefs.editor.putString("product_data", new Gson().toJson(productDetailsList2));
                            premiumPrefs.editor.apply();
                            premiumPrefs.editor.putString("purchase_data", new Gson().toJson(subscriptionOfferDetails));
                            premiumPrefs.editor.apply();

                            Log.e("subscription", " splash -- productDetailsList.size() :: " + productDetailsList2.size());
                            Log.e("subscription", " splash -- subscriptionOfferDetails.size() :: " + subscriptionOfferDetails.size());
                        }
                    });

                    // The owned-subscriptions query starts right after the details query, without
                    // waiting for it; its answer goes to PurchaseUpdateListener, which gets this
                    // activity through SplashCallbackHolder.
                    BillingClient client = billingClient;
                    QueryPurchasesParams.Builder params1 = QueryPurchasesParams.newBuilder();
                    params1.setProductType("subs");
                    client.queryPurchasesAsync(params1.build(), new PurchaseUpdateListener(new SplashCallbackHolder(TattooSplashScreenActivity.this)));
                }
                Log.e("update", " onBillingSetupFinished ");
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e("update", " onBillingServiceDisconnected ");
            }
        });

        Log.e("update", " startConnection ");

        // The countdown starts at once with 4000L and 1000L, whether or not billing connects or
        // either query has answered.
        new SplashCountdownTimer(this, 4000L, 1000L).start();

    }

    /**
     * Asks Play Core for update info; success goes to SplashUpdateListener with this activity,
     * failure goes straight to startBillingAndCountdown, and both run on the main thread.
     */
    public final void checkForUpdate() {

        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new SplashUpdateListener(this));
        appUpdateInfoTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                startBillingAndCountdown();
                Log.e("update", " addOnFailureListener ");
            }
        });
    }

    /**
     * Replaced on each startBillingAndCountdown call; only the newest client is kept.
     */
    public BillingClient billingClient;
    /**
     * Set in onCreate before checkForUpdate reads it.
     */
    public AppUpdateManager appUpdateManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // appUpdateManager and premiumPrefs must be set before checkForUpdate, whose callbacks can
        // lead to billing code that uses premiumPrefs.
        this.appUpdateManager = AppUpdateManagerFactory.create(this);
        Log.e("update", " onCreate ");
        this.premiumPrefs = new PremiumPrefs(this);
        checkForUpdate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("update", " requestCode :: " + requestCode);
        Log.e("update", " resultCode :: " + resultCode);

        // Only results carrying request code 132465 are handled; others end after the log lines
        // above.
        if (requestCode == 132465) {

            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "Update canceled by user! Result Code: " + resultCode, Toast.LENGTH_LONG).show();
                // finishAffinity closes this activity and those below it in the same task, so
                // cancelling the update exits.
                finishAffinity();

                Log.e("update", " cancel ");

            } else {
                if (resultCode == RESULT_OK) {
                    Toast.makeText(getApplicationContext(), "Update success! Result Code: " + resultCode, Toast.LENGTH_LONG).show();
                    startBillingAndCountdown();

                    Log.e("update", " ok ");

                } else {
                    Toast.makeText(getApplicationContext(), "Update Failed! Result Code: " + resultCode, Toast.LENGTH_LONG).show();
                    // Any result other than cancelled or OK re-runs the update check, so repeated
                    // failures keep cycling through it rather than reaching billing.
                    checkForUpdate();

                    Log.e("update", " else ");
                }
            }
        }
    }

    public void showInterstitialAndContinue() {
        SplashScreenListener listener = new SplashScreenListener() {
            @Override
            public void onContinue(boolean isAdShowed) {
                // Starts the category screen with extra from=splash; this splash activity is not
                // finished here.
                Intent intent = new Intent(TattooSplashScreenActivity.this, TattooCategoryMainActivity.class);
                intent.putExtra("from", "splash");
                startActivity(intent);

                Log.e("update", " startMainActivity   onContinue ");
            }
        };
        // Premium users skip the ad; otherwise show the preloaded interstitial if it is still fresh
        if ((AdManager.proChecker = new PremiumPrefs(this)).isPremium()
                || AdManager.clickCount.incrementAndGet() % 1L != 0L) {
            // incrementAndGet runs only for non-premium users, because || stops at a true
            // isPremium; premium users go straight on without an ad.
            listener.onContinue(false);
        } else {
            try {
                // getAndSet(null) empties the shared slot, so a loaded ad is taken at most once.
                // The Long in second is checked by isExpired with 4.
                Pair loadedAd = AdManager.loadedAd.getAndSet(null);
                if (loadedAd == null) {
                    throw new Exception("Ad is not loaded");
                }
                // An expired ad is dropped: a fresh load is started and the user continues without
                // seeing an ad.
                if (AdManager.isExpired((Long) loadedAd.second, 4)) {
                    AdManager.loadInterstitial(this);
                    listener.onContinue(false);
                } else {
                    InterstitialAd interstitialAd = (InterstitialAd) loadedAd.first;
                    if (interstitialAd == null) {
                        throw new Exception("Ad is not loaded");
                    }
                    // SplashAdCallback gets the listener and this activity before show is called,
                    // so it is attached before the ad appears.
                    interstitialAd.setFullScreenContentCallback(new SplashAdCallback(listener, this));
                    interstitialAd.show(this);
                }
            } catch (Exception e) {
                // Any failure, including the empty-slot and null-ad cases thrown above, continues
                // without an ad and starts a new interstitial load.
                listener.onContinue(false);
                AdManager.loadInterstitial(this);
            }
        }
    }
}
