/*
 * Export dialog that lets the user choose a format, a quality preset and the resulting pixel size.
 * The quality spinner starts at position 5 with matching dimensions, and DimensionSpinnerListener
 * recomputes the size on each pick. Both buttons call save, which runs the caller-assigned onSave
 * and then closes the dialog.
 */
package app.tattoo.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import jalteno.tattoomaker.fonttattoodesign.R;

public class SaveDialog extends AlertDialog {
    public View contentView;
    public EditText widthField, heightField;
    public LinearLayout dimensionsPanel;

    public Spinner  formatSpinner;
    public Spinner qualitySpinner;
    /** Run when a save button is tapped; the dialog then closes. */
    public Runnable onSave;

    public SaveDialog(Context context, int width, int height){
        super(context, 0);
        contentView = getLayoutInflater().inflate(R.layout.tattoo_save_dialog, null);
        // A transparent window background lets the inflated layout draw its own frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setView(contentView, 0, 0, 0, 0);
        dimensionsPanel = contentView.findViewById(R.id.dimensions_panel);
        widthField = contentView.findViewById(R.id.width_val);
        heightField = contentView.findViewById(R.id.height_val);
        formatSpinner = contentView.findViewById(R.id.formatSpinner);
        formatSpinner.setSelection(1);
        qualitySpinner = contentView.findViewById(R.id.qualiySpinner);
        // Position 5 matches the DIM_OPTION_5 fill below, so the fields agree with the spinner
        // before any pick.
        qualitySpinner.setSelection(5);
        qualitySpinner.setOnItemSelectedListener( new DimensionSpinnerListener(this, width, height));
        updateDimensions(Theme.DIM_OPTION_5, width, height);


        TextView saveToGallery = contentView.findViewById(R.id.saveToGallery);
        Button shareTo = contentView.findViewById(R.id.saveShare);
        // Both export with the options chosen here; the preview that follows offers sharing.
        saveToGallery.setOnClickListener(this::save);
        shareTo.setOnClickListener(this::save);

    }
    /**
     * The longer side gets size and the shorter is scaled to keep the ratio, truncated: 2000x1000
     * at 1080 gives 1080x540, 1000x2000 gives 540x1080, and a square gives size for both.
     */
    public void updateDimensions(int size, int width, int height){
        if(width >= height) {
            widthField.setText("" + size);
            heightField.setText("" + (int) ((float) size / (float) width * (float) height));
        } else  {
            widthField.setText("" +(int) ((float) size / (float) height * (float) width));
            heightField.setText("" + size);
        }
    }

    /**
     * With no onSave assigned, tapping a button only closes the dialog.
     */
    public void save(View view) {
        if (onSave != null) {
            onSave.run();
        }
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getWindow() != null) {
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            getWindow().setLayout(-1, -2);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

}
