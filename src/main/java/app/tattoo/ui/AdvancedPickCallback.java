/*
 * Pick listener for the advanced ColorPickerDialog; it holds the click listener that opened that
 * dialog, and through it the owning dialog.
 */
package app.tattoo.ui;

public class AdvancedPickCallback implements ColorPickerDialog.ColorPickListener {
    public AdvancedPickCallback(AdvancedClickListener advancedClickListener) {
        this.clickListener = advancedClickListener;
    }

    public final AdvancedClickListener clickListener;
}
