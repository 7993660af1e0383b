package app.pro;

import e.b.a.a.e_2;
import e.b.a.a.g_2;
import e.b.a.a.l_2;
import e.e.d.m.j.l.b0;

import jalteno.fonttattoo.tattoodesign.subscribe.TattooSubscribeActivity;

public class SubscriptionBillingListener implements e_2 {

    public final TattooSubscribeActivity activity;

    public SubscriptionBillingListener(TattooSubscribeActivity billingListener) {
        activity = billingListener;

    }

    @Override
    public void a(g_2 billingResult) {
        if (billingResult.a_4 == 0) {
            int subscriptionState = TattooSubscribeActivity.subscriptionState;
            // Query details of the weekly subscription
            l_2.a paramsBuilder = new l_2.a();
            l_2.b[] products = new l_2.b[1];
            l_2.b.a productBuilder = new l_2.b.a();
            productBuilder.a = "weekly_sub";
            productBuilder.b = "subs";
            products[0] = productBuilder.a();
            paramsBuilder.a(b0.f(products));
            l_2 params = new l_2(paramsBuilder);
            activity.billingClient.a(params, new SkuDetailsListener(activity));
        }
    }

    @Override
    public void b() {
        activity.billingClient.c(new SubscriptionBillingListener(activity));
    }
}
