package app.pro;

import android.view.View;

import e.b.a.a.g_2;
import e.b.a.a.h_2;
import e.b.a.a.i_2;

import java.util.ArrayList;
import java.util.List;

import jalteno.fonttattoo.tattoodesign.subscribe.TattooSubscribeActivity;

public class SkuDetailsListener implements i_2 {

    public final TattooSubscribeActivity activity;

    public SkuDetailsListener(TattooSubscribeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(g_2 billingResult, List<h_2> skuDetailsList) {
        activity.products.clear();
        activity.purchases.clear();
        activity.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.progressBar.setVisibility(View.INVISIBLE);
                activity.products.addAll(skuDetailsList);
                for (int i=0;i<skuDetailsList.size();i++)
                {
                    activity.purchases = ((h_2)skuDetailsList.get(i)).h;
                }
                ProductAdapter adapter = activity.adapter;
                List<h_2.d_2> purchases = activity.purchases;
                adapter.products = new ArrayList<>();
                if(purchases != null && purchases.size() > 0)
                {
                    adapter.products.addAll(purchases);
                }
                adapter.a_4.b();
                if(activity.loadFailed)
                {
                    activity.adapter.listener.onProductSelected(activity.selectedIndex);
                }
            }
        },500);
    }
}
