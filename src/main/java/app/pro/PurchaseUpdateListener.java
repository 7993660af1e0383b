package app.pro;

import e.b.a.a.g_2;
import e.b.a.a.k_2;

import java.util.List;

import jalteno.fonttattoo.tattoodesign.subscribe.TattooSubscribeActivity;

public final class PurchaseUpdateListener implements k_2 {
    public static final PurchaseUpdateListener INSTANCE = new PurchaseUpdateListener();
    @Override
    final public void a(g_2 billingResult, List list) {
        int subscriptionState = TattooSubscribeActivity.subscriptionState;
    }
}
