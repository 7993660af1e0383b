/*
 * Quality spinner listener that turns the picked position into a Theme size preset and rewrites
 * the save dialog's width and height fields for it. The original image size is kept from
 * construction so the aspect ratio holds, and the dimensions panel is hidden after each pick.
 */
package app.tattoo.ui;

import android.view.View;
import android.widget.AdapterView;

public class DimensionSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final int width, height;
    public final SaveDialog saveDialog;
    public DimensionSpinnerListener(SaveDialog saveDialog, int width, int height){
        this.saveDialog = saveDialog;
        this.width = width;
        this.height = height;
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        int dim;
        switch(i){
            case 0:
                dim = Theme.DIM_OPTION_0;
                break;
            case 1:
                dim = Theme.DIM_OPTION_1;
                break;
            case 2:
                dim = Theme.DIM_OPTION_2;
                break;
            case 3:
                dim = Theme.DIM_OPTION_3;
                break;
            case 4:
                dim = Theme.DIM_OPTION_4;
                break;
            case 5:
                dim = Theme.DIM_OPTION_5;
                break;
            case 6:
                dim = Theme.DIM_OPTION_5;
                break;
            // Any other position returns early, leaving the fields and the panel unchanged.
            default:
                return;
        }
        // width and height are the original image size, not the fields' current values, so
        // repeated picks never compound rounding.
        saveDialog.updateDimensions(dim, width, height);
        saveDialog.dimensionsPanel.setVisibility(View.GONE);
    }
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
