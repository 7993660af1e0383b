/*
 * Section header inflated from tattoo_section_title_ui, with its text set in the section_name
 * view. The text comes from an XML attribute when the view is inflated from a layout, or from a
 * string argument when it is built in code.
 */
package jalteno.tattoomaker.fonttattoodesign.controls.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tattoo.ui.ThemeAttrIds;

import jalteno.tattoomaker.fonttattoodesign.R;

public class TattooSectionTitle extends LinearLayout {

    public TattooSectionTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        String titlePlace = "";

        // With no attributes, the title keeps its initial value; otherwise index 0 of
        // ThemeAttrIds.strokeAttrs supplies it.
        if( attrs != null ){
            TypedArray a = context.obtainStyledAttributes(attrs, ThemeAttrIds.strokeAttrs);
            titlePlace = a.getString(0);
            a.recycle();
        }

        LinearLayout.inflate( getContext(), R.layout.tattoo_section_title_ui, this );

        TextView textView = ((TextView)findViewById(R.id.section_name));
        textView.setText(titlePlace);
    }

    /**
     * Constructor for building the header in code; it inflates the same layout and sets the given
     * title directly.
     */
    public TattooSectionTitle(Context context, String title) {
        super(context);

        LinearLayout.inflate( getContext(), R.layout.tattoo_section_title_ui, this );

        TextView textView = ((TextView)findViewById(R.id.section_name));

        textView.setText( title );
    }
}
