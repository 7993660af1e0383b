/*
 * Shows a subscription screen that lists saved subscription offers and buys the one the user taps
 * through Google Play Billing. onCreate restores product details and offers from the JSON that
 * PremiumPrefs keeps in shared preferences, fills a RecyclerView, and sets up a BillingClient
 * whose listener acknowledges delivered purchases. A successful acknowledgement sets the premium
 * flags and posts a BackPressRunnable. onResume re-queries subscriptions so purchased but
 * unacknowledged ones still get acknowledged. The billingClient field is shared and can be
 * replaced by initBillingClient, the restore button and launchBillingFlow.
 */
package jalteno.fonttattoo.tattoodesign.subscribe;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;

import app.dialog.ConfirmCallback;
import app.pro.BackPressRunnable;
import app.pro.DirListToken;
import app.pro.NoOpPurchaseListener;
import app.pro.PremiumPrefs;
import app.pro.ProductAdapter;
import app.pro.ProductListToken;
import app.pro.ProductSelectionListener;
import app.pro.PurchaseUpdateListener;
import app.pro.RestoreBillingListener;
import app.pro.SubscriptionBillingListener;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jalteno.tattoomaker.fonttattoodesign.R;

public class TattooSubscribeActivity extends AppCompatActivity {

    public static final int defaultIndex = 0;
    /** Read (not yet acted on) by the billing listeners. */
    public static int subscriptionState;
    /**
     * Set by the adapter callback to the tapped row and used as an index into purchases, so rows
     * must line up with that list.
     */
    public int selectedIndex = 0;
    public Handler handler;
    public PremiumPrefs store;
    public List<ProductDetails> products;
    /**
     * Holds subscription offers, not Purchase objects, restored from the "purchase_data"
     * preference; each offer's token picks the plan bought in launchBillingFlow.
     */
    public List<ProductDetails.SubscriptionOfferDetails> purchases;
    public Activity activity;
    public RecyclerView recyclerView ;
    public ProductAdapter adapter;
    /**
     * Whichever client is current is the one acknowledgePurchase and onResume use;
     * initBillingClient and the restore button overwrite it, and launchBillingFlow builds one only
     * when it is null.
     */
    public BillingClient billingClient;
    public ProgressBar progressBar;
    public ConstraintLayout mainLayout;
    public ImageView cancelView;
    public TextView restoreView;
    /**
     * Set when launching the flow throws, for example because no offers or products were cached.
     */
    public boolean loadFailed = false;

    /**
     * Always pairs the chosen offer's token with products.get(0), so every offer is sent as
     * belonging to the first product; an empty products list throws here and the selection
     * listener catches it.
     */
    public static void launchBillingFlow(TattooSubscribeActivity billing, ProductDetails.SubscriptionOfferDetails offer) {

        BillingFlowParams.ProductDetailsParams[] productParamsArray = new BillingFlowParams.ProductDetailsParams[1];
        BillingFlowParams.ProductDetailsParams.Builder productBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
        productBuilder.setProductDetails(billing.products.get(0));
        productBuilder.setOfferToken(offer.getOfferToken());
        productParamsArray[0] = productBuilder.build();
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = Arrays.asList(productParamsArray);

        BillingFlowParams result = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
        // A client built here reports to PurchaseUpdateListener.INSTANCE instead of the
        // acknowledging listener set up in initBillingClient.
        if (billing.billingClient == null) {
            billing.billingClient = BillingClient.newBuilder(billing.activity).enablePendingPurchases()
                    .setListener(PurchaseUpdateListener.INSTANCE).build();
        }
        // The outcome (e.g. billing unavailable) reaches the client's PurchasesUpdatedListener.
        billing.billingClient.launchBillingFlow(billing.activity, result);
    }

    /**
     * Builds the main client and stores it in the field before the connection starts;
     * SubscriptionBillingListener gets this activity to act when the connection finishes.
     */
    public final void initBillingClient() {
        Activity activity = this.activity;
        PurchasesUpdatedListener proxy = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                // Code 0 is BillingResponseCode.OK; every other code, such as a user cancel, is
                // ignored, and a null list is skipped.
                if (result.getResponseCode() == 0) {
                    if (purchases != null) {
                        for (Purchase purchase : purchases) {
                            acknowledgePurchase(purchase);
                        }
                    }
                }
            }
        };
        // activity is set in onCreate before this method can run, so this check only fails if it
        // is called earlier.
        if (activity == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }

        BillingClient client = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(proxy).build();
        billingClient = client;
        client.startConnection(new SubscriptionBillingListener(this));
    }

    /**
     * On an OK acknowledgement it stores adRemoved=true and premium=1 in PremiumPrefs, then posts
     * a BackPressRunnable after 100 ms. It uses the client current at the moment of the call.
     */
    public void acknowledgePurchase(Purchase purchase) {
        String purchaseToken = purchase.getPurchaseToken();
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken).build();
        BillingClient bpclient = billingClient;
        AcknowledgePurchaseResponseListener onAcknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult result) {
                if (result.getResponseCode() == 0) {
                    store.setAdRemoved(true);
                    // premium
                    store.setPremium(1);
                    // handler was created in onCreate with no looper argument, so it runs on the
                    // main thread's looper.
                    handler.postDelayed(new BackPressRunnable(TattooSubscribeActivity.this), 100L);
                }
            }
        };

        bpclient.acknowledgePurchase(acknowledgePurchaseParams, onAcknowledgePurchaseResponseListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tattoo_activity_subscribe);
        handler = new Handler();
        activity = this;
        store = new PremiumPrefs(this);
        products = new ArrayList<>();
        purchases = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerview);
        progressBar = findViewById(R.id.loadProducts);
        mainLayout = findViewById(R.id.main);
        cancelView = findViewById(R.id.cancel);
        restoreView = findViewById(R.id.restore);
        PremiumPrefs productStore = store;
        SharedPreferences preferences = productStore.preferences;
        List<ProductDetails.SubscriptionOfferDetails> savedPurchases = null;
        String productJson = preferences.getString("product_data", null);
        // Without saved JSON (first run, or billing not ready at the splash) the empty lists stay.
        if (productJson != null) {
            // ProductListToken supplies the generic List<ProductDetails> type Gson needs; without
            // it Gson could not restore the list elements as ProductDetails.
            products = new Gson().fromJson(productJson, new ProductListToken(productStore).getType());
        }
        PremiumPrefs purchaseStore = store;
        String purchaseJson = purchaseStore.preferences.getString("purchase_data", null);
        if (purchaseJson != null) {
            // When "purchase_data" is missing, savedPurchases stays null, so the adapter gets null
            // while purchases keeps its empty list.
            savedPurchases = new Gson().fromJson(purchaseJson, new DirListToken(purchaseStore).getType());
            purchases = savedPurchases;
        }

        adapter = new ProductAdapter(this, savedPurchases, new ProductSelectionListener() {
            public void onProductSelected(int index) {
                selectedIndex = index;
                // The try covers both purchases.get(selectedIndex) and products.get(0). For
                // example, with an empty cache, tapping row 0 throws IndexOutOfBoundsException,
                // which sets loadFailed and shows the progress bar.
                try {
                    launchBillingFlow(TattooSubscribeActivity.this, purchases.get(selectedIndex));
                } catch (Exception ex) {
                    loadFailed = true;
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        recyclerView.setHasFixedSize(true);
        // Orientation 1 is LinearLayoutManager.VERTICAL, and false means items are not shown in
        // reverse order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, 1, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // A true result sets up billing at once; otherwise only a log line is written here. The
        // callback's onCancel also calls initBillingClient, and onConfirm does nothing.
        if (AppUtils.showNetworkErrorWithBack(this, new ConfirmCallback() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
                initBillingClient();
            }
        })) {
            initBillingClient();
        } else {
            Log.e("subscription", "22  no inter net :: ");
        }

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TattooSubscribeActivity.this.onBackPressed();
            }
        });

        // Restore replaces billingClient with a new client that reports to NoOpPurchaseListener.
        // RestoreBillingListener gets both the activity and the new client to work with once
        // connected.
        restoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = TattooSubscribeActivity.this.activity;
                NoOpPurchaseListener proxy = new NoOpPurchaseListener(TattooSubscribeActivity.this);

                if (activity == null) {
                    throw new IllegalArgumentException("Please provide a valid Context.");
                }

                BillingClient client = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(proxy).build();
                billingClient = client;
                client.startConnection(new RestoreBillingListener(TattooSubscribeActivity.this, client));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is skipped while no client has been built, for example when the network check in
        // onCreate did not start one.
        if (billingClient != null) {

            // "subs" is the subscription product type, so in-app one-time products are not
            // returned.
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType("subs").build();
            billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                    if (result.getResponseCode() == 0) {
                        for (Purchase item : purchases) {
                            // 1 = purchased, 2 = pending
                            int state = item.getPurchaseState();
                            // Only purchased, not-yet-acknowledged items are acknowledged, so
                            // subscriptions acknowledged before do not set the premium flags again
                            // here; pending ones wait for a later resume.
                            if (state == 1) {
                                if (!item.isAcknowledged()) {
                                    acknowledgePurchase(item);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // It finishes without calling super, so the cancel button and the posted BackPressRunnable
        // end up here as well.
        finish();
    }
}
