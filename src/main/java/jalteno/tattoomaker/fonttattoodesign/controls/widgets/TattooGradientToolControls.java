/*
 * Row of editing controls working on a TattooGradientToolSlider set from outside through the
 * slider field. Each button does nothing until the slider is set. The swatch opens
 * ColorPickerDialog2 with the selected stop's colour and hands the chosen colour to
 * slider.setSelectedColor(). The slider calls onStopSelected() from its changed(), which keeps the
 * swatch showing the selected stop.
 */
package jalteno.tattoomaker.fonttattoodesign.controls.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.editor.options.ColorSwatch;
import app.tattoo.ui.ColorPickerDialog2;
import jalteno.tattoomaker.fonttattoodesign.R;

/**
 * Edits the slider's selected colour stop: a swatch of its colour (tap to change it), a button
 * adding a stop in the middle and one removing the selected stop (at least two stay).
 */
public class TattooGradientToolControls extends LinearLayout {
    public TattooGradientToolSlider slider;
    public final ColorSwatch colorButton;

    public TattooGradientToolControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 40 dp in pixels, used for the swatch's width and height.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        // Shows opaque black until a stop is first selected.
        colorButton = new ColorSwatch(context, 1, 0xFF000000, null, true);
        colorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a selected stop there is no colour to edit, so the tap is ignored.
                if (slider == null || slider.selected == null) {
                    return;
                }
                new ColorPickerDialog2(getContext(), slider.selected.color, new ColorPickerDialog2.ColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        slider.setSelectedColor(color);
                    }
                }).show();
            }
        });
        addView(colorButton, new LayoutParams(size, size));
        Button add = new Button(context);
        add.setText(R.string.gradient_add_stop);
        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slider != null) {
                    // The new stop copies the selected stop's colour, or opaque white if none is
                    // selected, sits at 500 per mille (the bar's middle) and becomes the selected
                    // stop.
                    slider.addColorStop(slider.selected != null ? slider.selected.color : 0xFFFFFFFF, 500);
                }
            }
        });
        addView(add);
        Button remove = new Button(context);
        remove.setText(R.string.gradient_remove_stop);
        remove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slider != null) {
                    // The slider removes a stop only while more than two exist, so with two stops
                    // this tap does nothing.
                    slider.removeSelected();
                }
            }
        });
        addView(remove);
    }

    public void onStopSelected(TattooGradientToolSlider.ColorStop stop) {
        // A null stop leaves the swatch showing its last colour.
        if (stop != null) {
            colorButton.setDisplayColor(stop.color);
        }
    }
}
