/*
 * Shape picker dialog that inflates its layout and fills a four-column grid with one IconView for
 * each of the first 22 ShapeType constants. Each cell is a quarter of the screen width less 10dp
 * on each side, with 5dp margins. Tapping a cell hands its shape to the listener and closes the
 * dialog, while the cancel button only closes it. The context must be an Activity, since its
 * window manager supplies the screen width.
 */
package app.tattoo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;

import app.editor.options.IconView;
import app.shape.ShapePath.ShapeType;

import jalteno.tattoomaker.fonttattoodesign.R;

/**
 * Dialog with a grid of shape icons. Tapping one hands that shape to the listener, then closes
 * the dialog.
 */
public class ShapePickerDialog extends AlertDialog {

	public interface ShapeSelectListener {
		void onShapeSelected(ShapeType shapeType);
	}

	public View contentView;

	public ShapePickerDialog(final Context context, final ShapeSelectListener listener) {
		super(context, R.style.DialogThemeEdit);

        LayoutInflater inflater = getLayoutInflater();
		// contentView must be set before any dpToPx call, because dpToPx reads its resources.
		contentView = inflater.inflate(R.layout.tattoo_shapes_picker_dialog, null);
		this.setView(contentView);

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
        int screenWidth = metrics.widthPixels;
		GridLayout insertLayout = (GridLayout) contentView.findViewById(R.id.insertShapes);
		
		
		contentView.findViewById(R.id.shape_picker_cancel).setOnClickListener(new View.OnClickListener() {
			@Override	
			public void onClick(View v) {
				dismiss();
			}
		});
		
		int defMargin = dpToPx(5);
		
		ShapeType[] shapeTypes = ShapeType.values();
		// Reads the first 22 constants, so ShapeType must declare at least 22 values.
		for(int i = 0; i < 22; i++){
			final ShapeType shapeType = shapeTypes[i];
			final View item = new IconView(getContext(), shapeType);
			
            GridLayout.LayoutParams itemParams = new GridLayout.LayoutParams();
            dpToPx(70);
            
            // E.g. width 1080 px at density 3: 270 − 30 = 240 px per side, plus 15 px of margin on
            // each side, gives 270 px, so four cells fill the row.
            int maxWidth = screenWidth / 4;
            itemParams.width = maxWidth - dpToPx(10);  
            itemParams.height = maxWidth - dpToPx(10);  
            
                    
            itemParams.bottomMargin = defMargin;
            itemParams.topMargin = defMargin;
            itemParams.rightMargin = defMargin;
            itemParams.leftMargin = defMargin;
            
			item.setLayoutParams(itemParams);		
			
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With a null listener a tap does nothing and the dialog stays open.
					if (listener != null) {
						// The listener applies the shape to the button that opened the picker.
						listener.onShapeSelected(shapeType);
						dismiss();
					}
				}
			});

            // 4 columns × 8 rows give 32 cells, enough for the 22 items.
            insertLayout.setColumnCount(4);
            insertLayout.setRowCount(8);
			insertLayout.addView(item);
		}

	}
	
	
	public int dpToPx(int dp){
	    // The result is truncated toward zero, e.g. 5dp at density 1.5 gives 7 px.
	    int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, contentView.getResources().getDisplayMetrics());	    
	    	    
	    return px;
	}
}
