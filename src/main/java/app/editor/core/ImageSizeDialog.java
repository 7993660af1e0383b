/*
 * Builds the size dialog in code without a layout file. show creates the two number fields and the
 * checkbox, then attaches one RatioWatcher to each field. The two watchers share the updating
 * flag, so a field written by one watcher does not set off the other. The starting size fixes the
 * ratio for the dialog's whole life, so the proportion does not drift from rounding as values are
 * typed in turn.
 */
package app.editor.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalteno.tattoomaker.fonttattoodesign.R;

/**
 * Asks for the canvas size in pixels: width and height fields, linked by "keep ratio" (on by
 * default). OK hands the two values, both at least 1, to the listener.
 */
public class ImageSizeDialog {

    public interface SizeListener {
        void onSizeChosen(int width, int height);
    }

    public final Activity activity;
    public final SizeListener listener;
    public final int startWidth, startHeight;
    public EditText widthField, heightField;
    public CheckBox keepRatio;
    public boolean updating;

    public ImageSizeDialog(Activity activity, int width, int height, SizeListener listener) {
        this.activity = activity;
        // Clamping both sides to at least 1 keeps RatioWatcher's divisions by startWidth and
        // startHeight away from zero.
        this.startWidth = Math.max(1, width);
        this.startHeight = Math.max(1, height);
        this.listener = listener;
    }

    public void show() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels; for example, density 2 gives 32 px. There is no bottom padding because
        // the dialog buttons follow.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, 0);
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        widthField = numberField(startWidth);
        heightField = numberField(startHeight);
        TextView times = new TextView(activity);
        times.setText(" x ");
        // Width 0 with weight 1 on both fields makes them share the row's free space equally
        // around the " x " label.
        row.addView(widthField, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.addView(times);
        row.addView(heightField, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(row);
        keepRatio = new CheckBox(activity);
        keepRatio.setText(R.string.image_size_keep_ratio);
        keepRatio.setChecked(true);
        layout.addView(keepRatio);
        // The watchers are attached after numberField has set the starting text, so filling the
        // fields does not trigger them.
        widthField.addTextChangedListener(new RatioWatcher(true));
        heightField.addTextChangedListener(new RatioWatcher(false));
        new AlertDialog.Builder(activity).setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // Empty or non-numeric text reads as 0 and is raised to 1. The ratio
                            // is not checked again here, so with keep ratio off any pair is passed
                            // on.
                            listener.onSizeChosen(Math.max(1, valueOf(widthField)), Math.max(1, valueOf(heightField)));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    public EditText numberField(int value) {
        EditText field = new EditText(activity);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        field.setText(String.valueOf(value));
        return field;
    }

    /**
     * Surrounding spaces are trimmed. Empty text, non-digits and numbers beyond int range all give
     * 0.
     */
    public static int valueOf(EditText field) {
        try {
            return Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** With keep ratio on, typing one side sets the other from the starting proportion. */
    public class RatioWatcher implements TextWatcher {
        public final boolean widthChanged;

        public RatioWatcher(boolean widthChanged) {
            this.widthChanged = widthChanged;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // setText below fires the other field's watcher. The updating flag makes that watcher
            // return here, instead of rewriting the field the user is typing in.
            if (updating || !keepRatio.isChecked()) {
                return;
            }
            updating = true;
            if (widthChanged) {
                // For example, with a start of 1920 x 1080, typing width 1000 sets the height to
                // round(1000 * 1080 / 1920) = round(562.5) = 563.
                heightField.setText(String.valueOf(Math.round(valueOf(widthField) * (float) startHeight / startWidth)));
            } else {
                // Clearing the height reads as 0, so the width is set to 0; OK still raises it to
                // 1.
                widthField.setText(String.valueOf(Math.round(valueOf(heightField) * (float) startWidth / startHeight)));
            }
            updating = false;
        }
    }
}
