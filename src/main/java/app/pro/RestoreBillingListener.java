package app.pro;

import com.android.billingclient.api.Purchase;
import com.google.android.material.snackbar.Snackbar;

import e.b.a.a.c_2;
import e.b.a.a.e_2;
import e.b.a.a.g_2;
import e.b.a.a.j_2;
import e.b.a.a.m_2;

import java.util.List;

import jalteno.fonttattoo.tattoodesign.subscribe.TattooSubscribeActivity;

public class RestoreBillingListener implements e_2 {

    public final TattooSubscribeActivity activity;

    public final c_2 billingClient;

    public RestoreBillingListener(TattooSubscribeActivity activity, c_2 billingClient) {
        this.activity = activity;
        this.billingClient = billingClient;
    }

    @Override
    public void a(g_2 billingResult) {
        if (billingResult.a_4 == 0) {

            m_2.a paramsBuilder = new m_2.a();
            paramsBuilder.a = "subs";
            billingClient.b(paramsBuilder.a(), new j_2() {
                @Override
                public void a(g_2 queryResult, List<Purchase> purchases) {
                    if (queryResult.a_4 == 0) {
                        if (purchases.size() > 0) {
                            activity.store.setAdRemoved(true);
                            activity.store.setPremium(1);
                            Snackbar.j(activity.mainLayout, "Successfully restored", -1).m();
                            activity.handler.postDelayed(new BackPressRunnable(activity), 100);
                        }else{
                            Snackbar.j(activity.mainLayout, "Oops, No purchase found.", -1).m();
                            activity.store.setAdRemoved(false);
                            activity.store.setPremium(0);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void b() {

    }
}
