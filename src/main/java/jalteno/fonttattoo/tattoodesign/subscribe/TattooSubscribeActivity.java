package jalteno.fonttattoo.tattoodesign.subscribe;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import d.b.c.i_2;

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

import e.b.a.a.c_2;
import e.b.a.a.d_2;
import e.b.a.a.f_2;
import e.b.a.a.g_2;
import e.b.a.a.h_2;
import e.b.a.a.j_2;
import e.b.a.a.m_2;
import e.b.a.a.n_2;
import e.b.a.a.o_2;
import e.b.a.a.p_2;
import e.b.a.a.z;
import e.e.b.b.e.k_2;
import e.e.b.b.h.h.q;
import e.e.b.b.h.h.s;
import e.e.d.m.j.l.b0;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import jalteno.tattoomaker.fonttattoodesign.R;

public class TattooSubscribeActivity extends i_2 {

    public static final int defaultIndex = 0;
    public int selectedIndex = 0;
    public Handler handler;
    public PremiumPrefs store;
    public List<h_2> products;
    public List<h_2.d_2> purchases;
    public Activity activity;
    public RecyclerView recyclerView ;
    public ProductAdapter adapter;
    public c_2 billingClient;
    public ProgressBar progressBar;
    public ConstraintLayout mainLayout;
    public ImageView cancelView;
    public TextView restoreView;
    public boolean loadFailed = false;

    public static void launchBillingFlow(TattooSubscribeActivity billing, h_2.d_2 offer) {

        f_2.a[] productParamsArray = new f_2.a[1];
        f_2.a.a_2 productBuilder = new f_2.a.a_2();
        productBuilder.a = billing.products.get(0);
        if (productBuilder.a.a() != null) {
            Objects.requireNonNull(productBuilder.a.a());
            productBuilder.b = productBuilder.a.a().a;
        }
        productBuilder.b = offer.a;
        k_2.O3(productBuilder.a, "ProductDetails is required for constructing ProductDetailsParams.");
        k_2.O3(productBuilder.b, "offerToken is required for constructing ProductDetailsParams.");
        productParamsArray[0] = new f_2.a(productBuilder);
        b0 productDetailsParamsList = b0.f(productParamsArray);

        // Validate provided input parameters.
        ArrayList<f_2.a> productDetailsParamsList2 = new ArrayList<>(productDetailsParamsList);
        boolean hasProducts = !productDetailsParamsList2.isEmpty();
        if (!hasProducts)
            throw new IllegalArgumentException("Details of the products must be provided.");
        f_2.a productDetailsParamsList2_0 = productDetailsParamsList2.get(0);
        for (int i = 0; i < productDetailsParamsList2.size(); i++) {
            f_2.a productDetailsParams = productDetailsParamsList2.get(i);
            if (productDetailsParams == null) {
                throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
            }
            if (i != 0 && !productDetailsParams.a.d.equals(productDetailsParamsList2_0.a.d)) {
                if (!productDetailsParams.a.d.equals("play_pass_subs")) {
                    throw new IllegalArgumentException("All products should have same ProductType.");
                }
            }
        }
        String packageName = productDetailsParamsList2_0.a.b();
        for (f_2.a productDetailsParams : productDetailsParamsList2) {
            if (!productDetailsParamsList2_0.a.d.equals("play_pass_subs") && !productDetailsParams.a.d.equals("play_pass_subs") && !packageName.equals(productDetailsParams.a.b())) {
                throw new IllegalArgumentException("All products must have the same package name.");
            }
        }
        f_2 result = new f_2();
        result.a = hasProducts && !productDetailsParamsList2.get(0).a.b().isEmpty();
        result.b = null; // String obfuscatedAccountId.
        result.c = null; // String obfuscatedProfileId.
        // old sku information and external transaction id are mutually exclusive
        boolean noOldSkuInfo = TextUtils.isEmpty(null) && TextUtils.isEmpty(null);
        boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
        if (!noOldSkuInfo && hasExternalTransactionId) {
            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
        }
        f_2.b proratinParams = new f_2.b();
        proratinParams.a = null;
        proratinParams.b = 0;
        result.d = proratinParams;
        result.f = new ArrayList<>();
        result.g = false;
        s immutableParams = s.q(productDetailsParamsList2);
        result.e = immutableParams;
        if (billing.billingClient == null) {
            billing.billingClient = new d_2(true, billing.activity, PurchaseUpdateListener.INSTANCE);
        }
        c_2 billingclient = billing.billingClient;
        g_2 billingResult;
        Activity activity = billing.activity;
        String tag = "BillingClient";
        d_2 basebilling = ((d_2) billingclient);
        if (!basebilling.d()) {
            billingResult = z.j;
        } else {
            ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
            skuDetailsList.addAll(result.f);
            s productDetailsParamsList1 = result.e;
            Iterator<SkuDetails> iterator = skuDetailsList.iterator();
            SkuDetails skuDetails = iterator.hasNext() ? iterator.next() : null;
            q paramsIterator = (q) productDetailsParamsList1.iterator();
            f_2.a productDetailsParams = (f_2.a) (paramsIterator.hasNext() ? paramsIterator.next() : null);
            if (skuDetails != null) {
                throw null;
            }
            String productId = productDetailsParams.a.c;
            String productType = productDetailsParams.a.d;

            if (!productType.equals("subs") || basebilling.h) {
                boolean hasExtraParams = (result.b == null && result.c == null && result.d.b == 0 && !result.a && !result.g) ? false : true;
                if (hasExtraParams && !basebilling.j) {
                    e.e.b.b.h.h.i_2.f(tag, "Current client doesn't support extra params for buy intent.");
                    billingResult = z.f;
                } else if (skuDetailsList.size() > 1 && !basebilling.n) {
                    e.e.b.b.h.h.i_2.f(tag, "Current client doesn't support multi-item purchases.");
                    billingResult = z.m;
                } else if (!productDetailsParamsList1.isEmpty() && !basebilling.o) {
                    e.e.b.b.h.h.i_2.f(tag, "Current client doesn't support purchases with ProductDetails.");
                    billingResult = z.o;
                } else {
                    Callable callable;
                    if (basebilling.j) {
                        boolean supportsApiVersion9 = basebilling.k;
                        boolean pendingPurchasesEnabled = basebilling.p;
                        boolean alternativeBillingEnabled = basebilling.q;
                        String libraryVersion = basebilling.b_3;
                        Bundle bundle = new Bundle();
                        bundle.putString("playBillingLibraryVersion", libraryVersion);
                        if (result.d.b != 0) {
                            bundle.putInt("prorationMode", result.d.b);
                        }
                        if (!TextUtils.isEmpty(result.b)) {
                            bundle.putString("accountId", result.b);
                        }
                        if (!TextUtils.isEmpty(result.c)) {
                            bundle.putString("obfuscatedProfileId", result.c);
                        }
                        if (result.g) {
                            bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
                        }
                        if (!TextUtils.isEmpty(result.d.a)) {
                            bundle.putString("oldSkuPurchaseToken", result.d.a);
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("oldSkuPurchaseId", null);
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("originalExternalTransactionId", null);
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("paymentsPurchaseParams", null);
                        }
                        if (supportsApiVersion9 && pendingPurchasesEnabled) {
                            bundle.putBoolean("enablePendingPurchases", true);
                        }
                        if (alternativeBillingEnabled) {
                            bundle.putBoolean("enableAlternativeBilling", true);
                        }
                        if (!skuDetailsList.isEmpty()) {
                            ArrayList<String> skuTokens = new ArrayList<>();
                            new ArrayList<>();
                            new ArrayList<>();
                            new ArrayList<>();
                            new ArrayList<>();
                            Iterator<SkuDetails> skuIterator = skuDetailsList.iterator();
                            // purchases described by SkuDetails are not supported by this build
                            if (skuIterator.hasNext()) {
                                Objects.requireNonNull(skuIterator.next());
                                throw null;
                            }
                            if (!skuTokens.isEmpty()) {
                                bundle.putStringArrayList("skuDetailsTokens", skuTokens);
                            }
                            if (skuDetailsList.size() > 1) {
                                ArrayList<String> additionalSkus = new ArrayList<>(skuDetailsList.size() - 1);
                                ArrayList<String> additionalSkuTypes = new ArrayList<>(skuDetailsList.size() - 1);
                                if (1 < skuDetailsList.size()) {
                                    Objects.requireNonNull(skuDetailsList.get(1));
                                    throw null;
                                }
                                bundle.putStringArrayList("additionalSkus", additionalSkus);
                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                            }
                        } else {
                            ArrayList<String> additionalSkus = new ArrayList<>(productDetailsParamsList1.size() - 1);
                            ArrayList<String> additionalSkuTypes = new ArrayList<>(productDetailsParamsList1.size() - 1);
                            ArrayList<String> skuDetailsTokens = new ArrayList<>();
                            ArrayList<String> offerTokens = new ArrayList<>();
                            ArrayList<String> serializedDocIds = new ArrayList<>();
                            for (int index = 0; index < productDetailsParamsList1.size(); index++) {
                                f_2.a productDetailsParams2 = (f_2.a) productDetailsParamsList1.get(index);
                                h_2 productDetails = productDetailsParams2.a;
                                if (!productDetails.f.isEmpty()) {
                                    skuDetailsTokens.add(productDetails.f);
                                }
                                offerTokens.add(productDetailsParams2.b);
                                String serializedDocId = productDetails.g;
                                if (!TextUtils.isEmpty(serializedDocId)) {
                                    serializedDocIds.add(serializedDocId);
                                }
                                if (index > 0) {
                                    additionalSkus.add(((f_2.a) productDetailsParamsList1.get(index)).a.c);
                                    additionalSkuTypes.add(((f_2.a) productDetailsParamsList1.get(index)).a.d);
                                }
                            }
                            bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerTokens);
                            if (!skuDetailsTokens.isEmpty()) {
                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                            }
                            if (!serializedDocIds.isEmpty()) {
                                bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                            }
                            if (!additionalSkus.isEmpty()) {
                                bundle.putStringArrayList("additionalSkus", additionalSkus);
                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                            }
                        }
                        if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !basebilling.l) {
                            basebilling.f(z.n);
                            return;
                        }
                        if (skuDetails != null) {
                            throw null;
                        }
                        boolean hasPackageName;
                        if (!TextUtils.isEmpty(productDetailsParams.a.b())) {
                            bundle.putString("skuPackageName", productDetailsParams.a.b());
                            hasPackageName = true;
                        } else {
                            hasPackageName = false;
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("accountName", null);
                        }
                        Intent intent = activity.getIntent();
                        if (intent == null) {
                            e.e.b.b.h.h.i_2.f(tag, "Activity's intent is null.");
                        } else {
                            if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                                String stringExtra = intent.getStringExtra("PROXY_PACKAGE");
                                bundle.putString("proxyPackage", stringExtra);
                                try {
                                    bundle.putString("proxyPackageVersion", basebilling.e_4.getPackageManager().getPackageInfo(stringExtra, 0).versionName);
                                } catch (PackageManager.NameNotFoundException unused) {
                                    bundle.putString("proxyPackageVersion", "package not found");
                                }
                            }
                        }
                        int apiVersion;
                        if (basebilling.o && !productDetailsParamsList1.isEmpty()) {
                            apiVersion = 17;
                        } else if (basebilling.m && hasPackageName) {
                            apiVersion = 15;
                        } else if (supportsApiVersion9) {
                            apiVersion = 9;
                        } else {
                            apiVersion = 6;
                        }
                        callable = new p_2(basebilling, apiVersion, productId, productType, result, bundle);
                    } else {
                        callable = new e.b.a.a.q(basebilling, productId, productType);
                    }
                    Future future = basebilling.i(callable, 5000L, null, basebilling.c);
                    try {
                        Bundle response = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                        int responseCode = e.e.b.b.h.h.i_2.a(response, tag);
                        String debugMessage = e.e.b.b.h.h.i_2.d(response, tag);
                        if (responseCode != 0) {
                            e.e.b.b.h.h.i_2.f(tag, "Unable to buy item, Error response code: " + responseCode);

                            g_2 ret = new g_2();
                            ret.a_4 = responseCode;
                            ret.b = debugMessage;
                            basebilling.f(ret);
                            return;
                        }
                        Intent intent = new Intent(activity, ProxyBillingActivity.class);
                        intent.putExtra("BUY_INTENT", (PendingIntent) response.getParcelable("BUY_INTENT"));
                        activity.startActivity(intent);
                        return;
                    } catch (TimeoutException | CancellationException ex) {
                        e.e.b.b.h.h.i_2.g(tag, "Time out while launching billing flow. Try to reconnect", ex);
                        billingResult = z.k;
                    } catch (Exception ex) {
                        e.e.b.b.h.h.i_2.g(tag, "Exception while launching billing flow. Try to reconnect", ex);
                        billingResult = z.j;
                    }
                }
            } else {
                e.e.b.b.h.h.i_2.f(tag, "Current client doesn't support subscriptions.");
                billingResult = z.l;
            }
        }
        basebilling.f(billingResult);
    }

    public final void initBillingClient() {
        Activity activity = this.activity;
        e.b.a.a.k_2 proxy = new e.b.a.a.k_2() {
            @Override
            public void a(g_2 result, List<Purchase> purchases) {
                if (result.a_4 == 0) {
                    if (purchases != null) {
                        for (Purchase purchase : purchases) {
                            acknowledgePurchase(purchase);
                        }
                    }
                }
            }
        };
        if (activity == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }

        d_2 client = new d_2(true, activity, proxy);
        billingClient = client;
        client.c(new SubscriptionBillingListener(this));
    }

    public void acknowledgePurchase(Purchase purchase) {
        String key = "purchaseToken";
        JSONObject purchaseJson = purchase.c;
        String tokenKey = "token";
        String purchaseToken = purchaseJson.optString(tokenKey, purchaseJson.optString(key));
        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        e.b.a.a.a acknowledgePurchaseParams = new e.b.a.a.a();
        acknowledgePurchaseParams.a = purchaseToken;
        c_2 bpclient = billingClient;
        e.b.a.a.b onAcknowledgePurchaseResponseListener = new e.b.a.a.b() {
            @Override
            public void a(g_2 result) {
                if (result.a_4 == 0) {
                    store.setAdRemoved(true);
                    // premium
                    store.setPremium(1);
                    handler.postDelayed(new BackPressRunnable(TattooSubscribeActivity.this), 100L);
                }
            }
        };

        g_2 result;
        d_2 dcl = (d_2) bpclient;

        if (!dcl.d()) {
            result = z.j;
        } else if (TextUtils.isEmpty(acknowledgePurchaseParams.a)) {
            e.e.b.b.h.h.i_2.f("BillingClient", "Please provide a valid purchase token.");
            result = z.g;
        } else if (!dcl.k) {
            result = z.b;
        } else {
            Callable callable = new n_2(dcl, acknowledgePurchaseParams, onAcknowledgePurchaseResponseListener);
            if (dcl.i(callable, 30000L, new o_2(onAcknowledgePurchaseResponseListener), dcl.e()) != null) {
                return;
            }
            result = dcl.g();
        }
        onAcknowledgePurchaseResponseListener.a(result);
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
        List savedPurchases = null;
        String productJson = preferences.getString("product_data", null);
        products = productJson != null ? (List) new e.e.e.i_2().b(productJson, new ProductListToken(productStore).b) : null;
        PremiumPrefs purchaseStore = store;
        String purchaseJson = purchaseStore.preferences.getString("purchase_data", null);
        if (purchaseJson != null) {
            savedPurchases = (List) new e.e.e.i_2().b(purchaseJson, new DirListToken(purchaseStore).b);
        }
        purchases = savedPurchases;

        adapter = new ProductAdapter(this, savedPurchases, new ProductSelectionListener() {
            public void onProductSelected(int index) {
                selectedIndex = index;
                try {
                    launchBillingFlow(TattooSubscribeActivity.this, purchases.get(selectedIndex));
                } catch (Exception ex) {
                    loadFailed = true;
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, 1, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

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

        restoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = TattooSubscribeActivity.this.activity;
                NoOpPurchaseListener proxy = new NoOpPurchaseListener(TattooSubscribeActivity.this);

                if (activity == null) {
                    throw new IllegalArgumentException("Please provide a valid Context.");
                }

                d_2 client = new d_2(true, activity, proxy);
                billingClient = client;
                client.c(new RestoreBillingListener(TattooSubscribeActivity.this, client));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (billingClient != null) {

            m_2.a params = new m_2.a();
            params.a = "subs";
            billingClient.b(params.a(), new j_2() {
                @Override
                public void a(g_2 result, List<Purchase> purchases) {
                    if (result.a_4 == 0) {
                        for (Purchase item : purchases) {
                            // 1 = purchased, 2 = pending
                            int state = item.c.optInt("purchaseState", 1) != 4 ? 1 : 2;
                            if (state == 1) {
                                if (!item.c.optBoolean("acknowledged", true)) {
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
        finish();
    }
}
