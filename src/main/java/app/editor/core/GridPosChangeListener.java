/*
 * Keeps the guide position dialog's value label in step with its slider. The guide itself is moved
 * only by GridPosConfirmListener when the dialog is confirmed.
 */
package app.editor.core;

import app.editor.options.ValueRow;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;
import jalteno.tattoomaker.fonttattoodesign.controls.SeekBar.TattooDiscreteSeekBar;

/**
 * Guide position dialog: the label follows the slider (0 to 100).
 */
public class GridPosChangeListener implements TattooDiscreteSeekBar.OnProgressChangeListener {
    public final TattooMainActivity activity;
    public final ValueRow label;

    public GridPosChangeListener(TattooMainActivity activity, ValueRow label) {
        this.activity = activity;
        this.label = label;
    }

    @Override
    public void onProgressChanged(TattooDiscreteSeekBar seekBar, int value, boolean fromUser) {
        // fromUser is not checked, so changes not made by the user are shown too.
        label.setValue(value);
    }
}
