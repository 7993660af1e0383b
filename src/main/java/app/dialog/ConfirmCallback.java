/*
 * Two-outcome callback; the dialog listeners here call onConfirm or onCancel.
 */
package app.dialog;

public interface ConfirmCallback {
    void onConfirm();
    void onCancel();
}
