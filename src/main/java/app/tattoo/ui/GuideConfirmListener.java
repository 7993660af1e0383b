/*
 * Dialog OK handler that reads horizontal and vertical guide counts from two text fields in layout
 * and rebuilds the activity gridView's guides from them. Each direction gets that many evenly
 * spaced positions as fractions strictly between 0 and 1, and the view is redrawn at the end.
 */
package app.tattoo.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class GuideConfirmListener implements DialogInterface.OnClickListener {
    public final TattooMainActivity activity;
    public final LinearLayout layout;
    public GuideConfirmListener(TattooMainActivity activity, LinearLayout layout){
        this.activity = activity;
        this.layout = layout;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ZoomImageView gridView = activity.gridView;
        String resultH = ((EditText) layout.findViewById(R.id.guide_new_h)).getText().toString();
        String resultV = ((EditText)layout.findViewById(R.id.guide_new_v)).getText().toString();
        // Text that Integer.parseInt rejects, such as an empty field or "abc", throws and leaves
        // this default of 3.
        int horizontal = 3;
        try {
            horizontal = Integer.parseInt(resultH);
        }
        catch (Exception exception) {
            // keep the default count
        }
        int vertical = 3;
        try {
            vertical = Integer.parseInt(resultV);
        }
        catch (Exception exception) {
            // keep the default count
        }
        // Counts are clamped to 0..100: "-4" becomes 0 and "250" becomes 100. One direction may be
        // 0 alone; only both at 0 hits the fallback.
        int horizontalCount = Math.max(0, Math.min(horizontal, 100));
        int verticalCount = Math.max(0, Math.min(vertical, 100));
        int index = 1;
        // with no guides at all, fall back to one in each direction
        if (horizontalCount == verticalCount && verticalCount == 0) {
            horizontalCount = 1;
            verticalCount = 1;
        }
        // A direction whose count is 0 skips setPositions below, so its lines stay null.
        gridView.horizontalGuides.lines = null;
        gridView.verticalGuides.lines = null;
        if (horizontalCount != 0) {
            float[] positions = new float[horizontalCount];
            // Dividing by count + 1 leaves equal gaps at both ends: 3 guides give step 0.25 and
            // positions 0.25, 0.5, 0.75.
            float step = 1.0f / (float)(1 + horizontalCount);
            for (int position = 1; position - 1 < horizontalCount; ++position) {
                positions[position - 1] = step * (float)position;
            }
            gridView.horizontalGuides.setPositions(positions);
        }
        if (verticalCount != 0) {
            float[] positions = new float[verticalCount];
            float step = 1.0f / (float)(1 + verticalCount);
            while (index - 1 < verticalCount) {
                positions[index - 1] = step * (float)index;
                ++index;
            }
            gridView.verticalGuides.setPositions(positions);
        }
        gridView.invalidate();
    }
}
