/*
 * Interface with two no-argument callbacks, onConfirm and onCancel.
 */
package app.tattoo.ui;

public interface ActionListener {
    public void onConfirm();
    public void onCancel();
}
