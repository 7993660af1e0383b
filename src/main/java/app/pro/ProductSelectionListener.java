/*
 * Callback for a chosen product row, given the row's adapter position.
 */
package app.pro;

public interface ProductSelectionListener {

    void onProductSelected(int position);
}
