/*
 * Lists subscription offers as rows. Each row shows the offer's first pricing phase price and a
 * label built from its tags. The constructor copies the given list into its own products list;
 * SkuDetailsListener later replaces that list and calls notifyDataSetChanged. A tap on a row's
 * icon goes through ProductClickListener to listener.onProductSelected with the row position. The
 * Context parameter is not used.
 */
package app.pro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.List;

import jalteno.tattoomaker.fonttattoodesign.R;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<ProductDetails.SubscriptionOfferDetails> products = new ArrayList<>();
    public ProductSelectionListener listener;

    public ProductAdapter(Context context, List<ProductDetails.SubscriptionOfferDetails> listItems, ProductSelectionListener subscribeActivity) {
        products = new ArrayList<>();
        // A null or empty input leaves products empty, so the list shows no rows.
        if(listItems != null && listItems.size() > 0)
        {
            products.addAll(listItems);
        }
        listener = subscribeActivity;

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tattoo_product_item, parent, false));
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ProductViewHolder itemHolder = (ProductViewHolder) holder;

        TextView nameText = itemHolder.nameText;
        String listItem = "";
        // The tags are copied into a new list before the label is built.
        ArrayList<String> featuresList = new ArrayList<String>(products.get(position).getOfferTags());
        StringBuilder features = new StringBuilder();
        if(featuresList.size() > 0)
        {
            for (int f = 0; f < featuresList.size(); f++) {
                features.append(featuresList.get(f)).append(" ");
            }
            // Only the first character is uppercased; the rest keep their case.
            String firstCharacter = String.valueOf(features.charAt(0)).toUpperCase();
            listItem = firstCharacter + features.substring(1, features.length());


        }else {
            // An offer with no tags is labelled "Pro".
            listItem = "Pro";
        }
        // Only the first pricing phase's localized price is shown, giving a row text such as "1,99
        // € / Pro".
        nameText.setText(products.get(position).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice() + " / " + listItem);
        itemHolder.watchIcon.setOnClickListener(new ProductClickListener(ProductAdapter.this, itemHolder));
    }
    @Override
    public int getItemCount() {
        // Returns the size of products, or 0 when products is null.
        return (products != null && products.size() > 0) ? products.size() : 0;
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView watchIcon;
        public ProductViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.product_name);
            watchIcon =  view.findViewById(R.id.watch_video);
        }
    }
}
