/*
 * Forwards a tap on a product row to the adapter's listener with the holder's adapter position.
 * The position is read at click time, so it follows later changes to the list.
 */
package app.pro;

import android.view.View;

public class ProductClickListener implements View.OnClickListener {

    public final ProductAdapter adapter;
    public final ProductAdapter.ProductViewHolder holder;

    public ProductClickListener(ProductAdapter adapter, ProductAdapter.ProductViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
    @Override
    public void onClick(View view) {
        adapter.listener.onProductSelected(holder.getAdapterPosition());
    }
}
