/*
 * Shows a full-screen dialog where the user picks a colour by tapping an image. The image view
 * sits inside a zoom widget, and a zoom button toggles and resets that zoom. Images chosen in the
 * imported-image list are sent to the image view, which is the list's select listener. Each pick
 * updates selectedColor and a swatch in the toolbar. Done hands the picker's colour to the
 * ResultCallback, if there is one, and closes; Cancel only closes.
 */
package app.editor.options;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.tattoo.ui.GraphicsUtils;

import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooZoomWidget;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooImageShowPick;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooImportedImageList;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooZoomButton;

public class BgPickDialog extends AlertDialog {
    public View layout;

    public TattooImageShowPick imageShow;

    public int selectedColor = Color.WHITE;
    public TattooZoomButton zoomButton;
    public TattooZoomWidget zoomWidget;

    public BgPickDialog(Context context, final ResultCallback callback) {
        super(context, R.style.AlertDialogTheme);
        layout = getLayoutInflater().inflate(R.layout.tattoo_from_bg_pick, null);

        zoomWidget = layout.findViewById(R.id.pickBgZoom);
        zoomButton = layout.findViewById(R.id.pickBgZoomButton);
        imageShow = layout.findViewById(R.id.colorPickerBg);


        // Zero spacing on all four sides lets the inflated layout fill the dialog's content area.
        setView(layout, 0, 0, 0, 0);


        // The widget is given the image view to transform and the button to notify when the zoom
        // changes.
        zoomWidget.setChild(imageShow);
        zoomWidget.setNotifyOnChange(zoomButton);

        zoomButton.setZoomListener(new TattooZoomButton.ZoomListener() {
            @Override
            public void onZoomToggle(boolean val) {
                zoomWidget.setZoomEnabled(val);
            }

            @Override
            public void onResetZoom() {
                zoomWidget.resetZoom(false);
            }
        });

        // The swatch starts at selectedColor and follows each picked colour. It is inserted first in the
        // toolbar as a 35dp square with 5dp margins.
        final ColorSwatch currColor = new ColorSwatch(layout.getContext(), 1, selectedColor, null, false);
        final LinearLayout.LayoutParams initParams = new LinearLayout.LayoutParams(GraphicsUtils.dpToPxInt(35), GraphicsUtils.dpToPxInt(35));
        int margin = GraphicsUtils.dpToPxInt(5);
        initParams.leftMargin = margin;
        initParams.rightMargin = margin;
        initParams.topMargin = margin;
        initParams.bottomMargin = margin;

        ((LinearLayout) layout.findViewById(R.id.pickFromBgToolBar)).addView(currColor, 0, initParams);

        // Every pick updates selectedColor and the swatch together, so the swatch always shows the
        // most recent pick.
        imageShow.setListener(new TattooImageShowPick.PickListener() {
            @Override
            public void onPicked(int color) {
                selectedColor = color;
                currColor.setDisplayColor(color);
            }
        });

        layout.findViewById(R.id.pickBg_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This sends the picker's own pickedColor field. With a null callback the dialog
                // only closes.
                if (callback != null)
                    callback.onColorSelected(imageShow.pickedColor);


                dismiss();
            }
        });


        layout.findViewById(R.id.pickBg_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Images chosen in the list go to imageShow, which acts as the list's select listener.
        TattooImportedImageList imageList = layout.findViewById(R.id.image_list);
        imageList.setSelectListener(imageShow);
    }

    /**
     * Size and fullscreen flags are applied in onStart, when the window is set up. getWindow() can
     * return null, so the calls are guarded.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Called once, with the chosen colour, when Done is tapped.
     */
    public interface ResultCallback {
        public void onColorSelected(int color);
    }
}
