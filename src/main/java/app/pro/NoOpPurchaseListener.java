package app.pro;

import com.android.billingclient.api.Purchase;

import e.b.a.a.g_2;
import e.b.a.a.k_2;

import java.util.List;

import jalteno.fonttattoo.tattoodesign.subscribe.TattooSubscribeActivity;

public class NoOpPurchaseListener implements k_2 {

    public NoOpPurchaseListener(TattooSubscribeActivity activity) {
    }

    @Override
    public void a(g_2 billingResult, List<Purchase> purchases) {

    }
}
