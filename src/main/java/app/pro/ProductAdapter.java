package app.pro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import e.b.a.a.h_2;

import java.util.ArrayList;
import java.util.List;

import jalteno.tattoomaker.fonttattoodesign.R;

public class ProductAdapter extends RecyclerView.d_2<RecyclerView.a0> {

    public List<h_2.d_2> products = new ArrayList<>();
    public ProductSelectionListener listener;

    public ProductAdapter(Context context, List<h_2.d_2> listItems, ProductSelectionListener subscribeActivity) {
        products = new ArrayList<>();
        if(listItems != null && listItems.size() > 0)
        {
            products.addAll(listItems);
        }
        listener = subscribeActivity;

    }
    @Override
    public RecyclerView.a0 h(ViewGroup parent, int viewType) {
        return new ProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tattoo_product_item, parent, false));
    }
    @Override
    public void g(RecyclerView.a0 holder, int position) {

        ProductViewHolder itemHolder = (ProductViewHolder) holder;

        TextView nameText = itemHolder.nameText;
        String listItem = "";
        ArrayList<String> featuresList = new ArrayList<String>(products.get(position).c);
        StringBuilder features = new StringBuilder();
        if(featuresList.size() > 0)
        {
            for (int f = 0; f < featuresList.size(); f++) {
                features.append(featuresList.get(f)).append(" ");
            }
            String firstCharacter = String.valueOf(features.charAt(0)).toUpperCase();
            listItem = firstCharacter + features.substring(1, features.length());


        }else {
            listItem = "Pro";
        }
        nameText.setText(products.get(position).b.a.get(0).a + " / " + listItem);
        itemHolder.watchIcon.setOnClickListener(new ProductClickListener(ProductAdapter.this, itemHolder));
    }
    @Override
    public int c() {
        return (products != null && products.size() > 0) ? products.size() : 0;
    }

    public class ProductViewHolder extends RecyclerView.a0 {
        public TextView nameText;
        public ImageView watchIcon;
        public ProductViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.product_name);
            watchIcon =  view.findViewById(R.id.watch_video);
        }
    }
}
