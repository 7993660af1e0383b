package app.editor.core;

import android.content.DialogInterface;

import app.editor.options.SliderView;
import app.tattoo.ui.ZoomImageView;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

/**
 * OK in the guide position dialog: the selected guide moves to the slider value, read as a
 * percentage of the canvas (25 puts it at a quarter).
 */
public class GridPosConfirmListener implements DialogInterface.OnClickListener {
    public final TattooMainActivity activity;
    public final SliderView slider;

    public GridPosConfirmListener(TattooMainActivity activity, SliderView slider) {
        this.activity = activity;
        this.slider = slider;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ZoomImageView grid = activity.gridView;
        if (grid.selectedGuide != null) {
            grid.selectedGuide.position = slider.getBarValue() / 100.0F;
            grid.invalidate();
        }
    }
}
