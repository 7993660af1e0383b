/*
 * A dialog for picking an opaque RGB color, using three decimal fields, a hex field and a swatch
 * that previews the result. The fields r, g and b hold the color. Each channel watcher clamps its
 * text, stores the value and calls refreshColor, which rewrites the hex text and the swatch
 * through updateHex. Typed hex is applied only when the accept button is pressed: it is parsed,
 * pushed into the channel fields with setColor, and the button is hidden again. OK hands
 * currentColor() to the color picker reached through the listener.
 */
package app.tattoo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.editor.options.ColorSwatch;

import jalteno.tattoomaker.fonttattoodesign.R;

public class ColorPickerDialog extends AlertDialog {
    public EditText rEdit;
    public EditText gEdit;
    public EditText bEdit;
    public EditText hexEdit;
    public ImageButton acceptHexButton;
    public ColorSwatch colorPreview;
    /**
     * updateHex sets this just before it writes the hex text. hListener uses it to tell program
     * writes from typing, and clears it on that write.
     */
    public boolean hexEdited = false;
    public int r = 0;
    public int g = 0;
    public int b = 0;
    public View layout;
    public final ColorPickListener listener;


    public ColorPickerDialog(Context context, int currentColor, ColorPickListener listener) {
        super(context);
        this.listener = listener;
        LayoutInflater inflater = getLayoutInflater();
        layout = inflater.inflate(R.layout.tattoo_color_picker_advanced, null);
        this.setView(layout);
        this.setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), buttonListener);
        this.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), buttonListener);

        rEdit = layout.findViewById(R.id.rValue);
        gEdit = layout.findViewById(R.id.gValue);
        bEdit = layout.findViewById(R.id.bValue);
        hexEdit = layout.findViewById(R.id.hexVal);
        acceptHexButton = layout.findViewById(R.id.acceptHex);
        addCallbacks();

        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(
                dpToPx(40), dpToPx(40));
        int m = dpToPx(3);
        previewParams.rightMargin = m;
        previewParams.leftMargin = m;
        previewParams.topMargin = m;
        previewParams.bottomMargin = m;
        previewParams.gravity = Gravity.CENTER;
        colorPreview = new ColorSwatch(layout.getContext(), 1, currentColor, null, false);
        LinearLayout previewRoot = layout.findViewById(R.id.color_preview_layout);
        previewRoot.addView(colorPreview, 0, previewParams);

        // setColor stores the channels before it writes the text, so the watchers see no change
        // and never refresh. That is why updateHex is called directly to fill the hex field and
        // the swatch.
        setColor(currentColor);
        updateHex(currentColor);
    }

    private TextWatcher cbListener = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // readChannel may rewrite the text, which fires this watcher again. Typing 300 sets
            // 255 on the nested pass, which stores r = 255 and refreshes, so the outer pass then
            // sees no change.
            int _r = readChannel(rEdit);
            if (r != _r) {
                r = _r;
                refreshColor();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    private TextWatcher cgListener = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            int _g = readChannel(gEdit);
            if (g != _g) {
                g = _g;
                refreshColor();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    private TextWatcher cbListener2 = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            int _b = readChannel(bEdit);
            if (b != _b) {
                b = _b;
                refreshColor();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    private TextWatcher hListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A write made by updateHex only clears the flag. Any other edit shows the accept
            // button, and the typed value waits until it is pressed.
            if (!hexEdited) {
                acceptHexButton.setVisibility(View.VISIBLE);
            } else {
                hexEdited = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Unparsable text counts as 0, and values outside 0 to 255 are clamped. A changed value is
     * written back with the cursor moved to the end: "abc" or an empty field becomes "0", and "-7"
     * becomes "0".
     */
    public int readChannel(EditText e) {
        if (e == null || e.getText() == null) return 0;
        boolean toCheck = true;
        int i = 0;
        try {
            i = Integer.parseInt(e.getText().toString());
        } catch (Exception ex) {
            toCheck = false;
        }
        if (!toCheck || i < 0 || i > 255) {
            i = Math.max(Math.min(i, 255), 0);
            e.setText(String.valueOf(i));
            e.setSelection(e.getText().length());
        }
        return i;
    }

    private void addCallbacks() {

        rEdit.addTextChangedListener(cbListener);
        gEdit.addTextChangedListener(cgListener);
        bEdit.addTextChangedListener(cbListener2);
        hexEdit.addTextChangedListener(hListener);

        acceptHexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int c = 0;
                String s = hexEdit.getText().toString();
                // A missing # is added so that text like 3366CC parses. On a parse error the
                // current color is kept and a toast is shown. An eight-digit value parses, but
                // setColor keeps only its red, green and blue.
                if (!s.startsWith("#")) {
                    s = "#" + s;
                }
                try {
                    c = Color.parseColor(s);
                } catch (IllegalArgumentException i) {
                    c = currentColor();
                    Toast.makeText(getContext(), R.string.invalid_color, Toast.LENGTH_SHORT).show();
                }
                setColor(c);
                acceptHexButton.setVisibility(View.GONE);
                // The hex text is rewritten in normalized form after setColor. Because hexEdited
                // is set, that write leaves the button hidden.
                updateHex(c);
            }
        });
    }

    public DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
                // The listener must be an AdvancedPickCallback or this cast fails. The color is
                // always passed with alpha 255.
                case BUTTON_POSITIVE:
                    ((AdvancedPickCallback) listener)
                            .clickListener.dialog.colorPicker.setColor(currentColor(), 255);
                    break;
            }
        }
    };

    /**
     * The cast truncates: at density 2.625, 3dp gives 7.875 and becomes 7. The layout must be
     * inflated before this is called.
     */
    public int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                layout.getResources().getDisplayMetrics());
    }

    public int currentColor() {
        return Color.rgb(r, g, b);
    }

    public void setColor(int c) {
        r = Color.red(c);
        g = Color.green(c);
        b = Color.blue(c);

        gEdit.setText(String.valueOf(g));
        bEdit.setText(String.valueOf(b));
        rEdit.setText(String.valueOf(r));
    }

    public void refreshColor() {
        updateHex(currentColor());
    }

    public void updateHex(int color) {
        hexEdited = true;
        String hex = null;
        try {
            // Masking to 24 bits drops alpha, so 0xFF3366CC formats as 3366CC, with no leading #.
            hex = String.format("%06X", (0xFFFFFF & color));
        } catch (Exception e) {
        }
        if (hex != null) {
            hexEdit.setText(hex);
            hexEdit.setSelection(hexEdit.getText().length());
        }
        // The swatch reads the stored channels, not the argument. Every call in this class passes
        // a color whose channels already sit in r, g and b.
        colorPreview.setDisplayColor(Color.rgb(r, g, b));
    }

    // Implemented by ColorPickerPanel.SwatchListener.AdvancedPickCallback
    public interface ColorPickListener {
    }
}
