/*
 * Compound option button inflated from tattoo_option_ui: an icon and an optional label set from
 * styled XML attributes, with clicks taken by the inner clickArea. setClickEnabled dims the whole
 * view and toggles the icon view's enabled state.
 */
package jalteno.tattoomaker.fonttattoodesign.controls.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.tattoo.ui.ThemeAttrIds;

import jalteno.tattoomaker.fonttattoodesign.R;

public class TattooOptionUi extends RelativeLayout {

    public ImageView iconView;
    public TextView labelView;
    public RelativeLayout clickArea;
    public boolean darkStyle = false;
    public int optionKind;

    public TattooOptionUi(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate( getContext(), R.layout.tattoo_option_ui, this );

        iconView = findViewById( R.id.option_ui_icon );
        labelView = findViewById( R.id.option_ui_label );
        clickArea = findViewById( R.id.main_click );

        // Indices into ThemeAttrIds.gradientAttrs: 1 is the icon, 3 dark styling, 2 hide the
        // label, 4 the label text and 0 the option kind, which defaults to 0.
        TypedArray a = context.obtainStyledAttributes(attrs, ThemeAttrIds.gradientAttrs);
        Drawable icon = a.getDrawable(1);
        darkStyle = a.getBoolean(3, false);
        if(darkStyle){ iconView.setBackgroundDrawable(getResources().getDrawable(R.drawable.dark_flat_button_style)); }
        if( icon != null ){
            iconView.setImageDrawable( icon );
        }

        // The label stays visible only when it is not forced hidden and a text is given; otherwise
        // it is removed from layout with GONE.
        if( a.getBoolean(2, false))
            labelView.setVisibility(GONE);
        else {
            if( a.getText(4) != null )
                labelView.setText( a.getText(4) );
            else
                labelView.setVisibility(GONE);
        }

        optionKind = a.getInt(0, 0);

        a.recycle();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public void setActionEvent(OnClickListener clickListener) {
        // The listener goes on clickArea, not on this view, so it fires only for taps inside that
        // inner area.
        this.clickArea.setOnClickListener(clickListener);
    }

    public void setClickEnabled( boolean enable ){
        // Disabled state shows as half alpha on the whole view; the only other change is the icon
        // view's enabled flag.
        this.setAlpha( enable? 1 : 0.5f);
        this.iconView.setEnabled(enable);
    }
}
