/*
 * Builds a full-screen alert dialog around an inflated picker layout holding a colour picker, a
 * preview swatch, a hex/ARGB label and three sliders. Each slider pushes its value into the
 * picker, and the picker's change listener pushes alpha and HSV back to all three sliders, the
 * swatch and the label, so every view stays in step. OK reports the picker's colour to the
 * ColorSelectedListener. Two extra buttons open a background picker and an advanced picker, and
 * those listeners reach back through the public contentView and colorPicker fields.
 */
package app.tattoo.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.editor.options.ColorSwatch;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooColorPicker;
import jalteno.tattoomaker.fonttattoodesign.TattooColorPickerSlider;

/**
 *
 * Simple Color Picker Dialog
 */
public class ColorPickerDialog2 extends AlertDialog {

    public TattooColorPicker colorPicker;
    public View contentView;

    public final ColorSelectedListener listener;

    public ColorPickerDialog2(Context context, int initialColor, ColorSelectedListener listener) {
        super(context, R.style.AlertDialogTheme);
        this.listener = listener;


        // Inflating with a null parent means the root's layout params are not applied until
        // setView. contentView must be set here, before dpToPx and every findViewById call below.
        contentView = getLayoutInflater().inflate(R.layout.tattoo_color_picker_layout, null);
        colorPicker = contentView.findViewById(R.id.color_picker_view);

        String ok;
        String cancel;

        ok = context.getString(android.R.string.ok);

        cancel = context.getString(android.R.string.cancel);

        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE, the values
        // dialogButtonListener checks.
        setButton(-1, ok, dialogButtonListener);
        setButton(-2, cancel, dialogButtonListener);
        // attach the content view without extra spacing
        setView(contentView);

        // Alpha is passed separately, taken from the same int; for example 0x80FF0000 gives alpha
        // 128.
        colorPicker.setColor(initialColor, Color.alpha(initialColor));
        // The swatch is a 40dp square with 3dp margins on every side.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(40), dpToPx(40));
        int spaceMarg = dpToPx(3);
        lp.rightMargin = spaceMarg;
        lp.leftMargin = spaceMarg;
        lp.topMargin = spaceMarg;
        lp.bottomMargin = spaceMarg;

        int rowCount = 1;

        boolean clline = false;

        // Added at index 0, so the swatch becomes the first child of the picker layout.
        final ColorSwatch swatch = new ColorSwatch(contentView.getContext(), rowCount, initialColor, null, clline);
        ((LinearLayout) contentView.findViewById(R.id.colorPicker_layout)).addView(swatch, 0, lp);


        final TextView colorInfo = (TextView) contentView.findViewById(R.id.color_info_text);
        colorInfo.setText(formatColor(initialColor));


        final TattooColorPickerSlider swatchS = (TattooColorPickerSlider) contentView.findViewById(R.id.saturation_control);
        // Each slider gets its own mode value (1, 2, 3), and its listener forwards progress to a
        // different picker channel: saturation, value or alpha.
        swatchS.mode = 1;
        swatchS.setColor(initialColor);
        swatchS.setColorListener(new TattooColorPickerSlider.OnColorChangeListener() {
            @Override
            public void onValueChanged(float progress) {
                colorPicker.setSaturation(progress);
            }
        });

        final TattooColorPickerSlider swatchV = (TattooColorPickerSlider) contentView.findViewById(R.id.value_control);
        swatchV.mode = 2;
        swatchV.setColor(initialColor);
        swatchV.setColorListener(new TattooColorPickerSlider.OnColorChangeListener() {
            @Override
            public void onValueChanged(float progress) {
                colorPicker.setValue(progress);
            }
        });

        final TattooColorPickerSlider swatchA = (TattooColorPickerSlider) contentView.findViewById(R.id.alpha_control);
        swatchA.mode = 3;
        swatchA.setColor(initialColor);
        swatchA.setColorListener(new TattooColorPickerSlider.OnColorChangeListener() {
            @Override
            public void onValueChanged(float progress) {
                // The cast truncates, so a progress of 0.5 gives (int) 127.5 = 127.
                int alpha = (int) (255 * progress);
                colorPicker.setAlphaVal(alpha);
            }
        });

        contentView.findViewById(R.id.pickFromBg).setOnClickListener(new PickFromBgClickListener(this));

        // After any picker change, all three sliders get the same alpha and HSV so they redraw
        // together. The colour is read once and shared by the swatch and the label.
        colorPicker.setOnColorChangedListener(new TattooColorPicker.OnColorChangedListener() {
            public void onColorChanged() {
                int currentColor = colorPicker.getColor();
                swatchS.applyHsv(colorPicker.getAlphaVal(), colorPicker.getColorHSV());
                swatchV.applyHsv(colorPicker.getAlphaVal(), colorPicker.getColorHSV());
                swatchA.applyHsv(colorPicker.getAlphaVal(), colorPicker.getColorHSV());
                swatch.setDisplayColor(currentColor);
                colorInfo.setText(formatColor(currentColor));
            }
        });


        contentView.findViewById(R.id.color_advanced).setOnClickListener(new AdvancedClickListener(this));
    }

    /**
     * The mask drops alpha from the hex part, and alpha is shown first in the decimal tuple; for
     * example 0x80FF8000 becomes "#FF8000 - (128,255,128,0)".
     */
    public String formatColor(int color) {
        try {
            return String.format("#%06X", (0xFFFFFF & color)) + " - (" + Color.alpha(color) + "," + Color.red(color) + "," + Color.green(color) + "," + Color.blue(color) + ")";
        } catch (Exception ex) {
            return "TJAdUnitConstants.String.VIDEO_ERROR";
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        /* this portion is to set the height of the colorpicker dialog */
        // Note : assign it any other value if height is not same for every device
        if (getWindow() != null) {
            // The window exists only once the dialog is shown, so the size and fullscreen flag are
            // applied in onStart rather than in the constructor.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
    }

    /**
     * The result is truncated; at density 2.625, 40dp gives 105px and 3dp gives 7.875, so 7px.
     */
    public int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, contentView.getResources().getDisplayMetrics());
    }

    /**
     * Cancel dismisses without notifying the listener. OK passes the picker's current colour,
     * including alpha, to the listener.
     */
    public DialogInterface.OnClickListener dialogButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.dismiss();
            } else if (which == DialogInterface.BUTTON_POSITIVE) {
                listener.onColorSelected(colorPicker.getColor());
            }
        }
    };

    /**
     * Callback interface for selected color
     */
    public interface ColorSelectedListener {
        /**
         * Receives the ARGB int returned by colorPicker.getColor().
         */
        void onColorSelected(int color);
    }

}
