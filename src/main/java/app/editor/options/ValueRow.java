/*
 * Builds, in code, a horizontal row of text views: the label followed by " : ", then a numeric
 * value and a unit. All three share one asset font and one colour. Their order follows the label's
 * base direction, found with Bidi.
 */
package app.editor.options;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.Bidi;

import app.tattoo.ui.GraphicsUtils;

import jalteno.tattoomaker.fonttattoodesign.R;

public class ValueRow extends LinearLayout {
    public TextView label, value, unit;

    public ValueRow(Context context, String labelText, boolean addUnit, int initialValue, int unitKind) {
        super(context);
        setPadding(24, 0, 0, 0);
        this.label = new TextView(context);
        this.value = new TextView(context);
        label.setTextSize(GraphicsUtils.dpToPxInt(4));
        value.setTextSize(GraphicsUtils.dpToPxInt(4));
        unit = new TextView(context);
        unit.setTextSize(GraphicsUtils.dpToPxInt(4));
        label.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/poppins_regular.ttf"));
        value.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/poppins_regular.ttf"));

        unit.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/poppins_regular.ttf"));
        label.setTextColor(context.getResources().getColor(R.color.text_color_light));
        value.setTextColor(context.getResources().getColor(R.color.text_color_light));
        unit.setTextColor(context.getResources().getColor(R.color.text_color_light));
        // With addUnit false, both value and unit are hidden. The unit is also hidden when
        // unitKind is 3.
        value.setVisibility(addUnit ? VISIBLE : GONE);
        unit.setVisibility(addUnit && unitKind != 3 ? VISIBLE : GONE);
        label.setText(labelText + " : ");
        value.setText(String.valueOf(initialValue));
        // unitKind 1 gives the degree sign, 2 gives "%" and 5 gives "px". Any other value gives an
        // empty string.
        unit.setText(unitKind == 1 ? "\u00b0" : unitKind == 2 ? "%" : unitKind == 5 ? "px" : "");
        setOrientation(HORIZONTAL);
        // The default is left to right, so a label with no strong direction characters, such as
        // digits only, still goes first. A right-to-left label goes after the value and unit.
        final Bidi bidi = new Bidi(labelText, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
        boolean ltr = bidi.baseIsLeftToRight();
        if (ltr) addView(label);
        addView(value);
        addView(unit);
        if (!ltr) addView(label);
    }

    /**
     * Replaces the whole label text, so the " : " suffix is not added again.
     */
    public void setDisplayText(String text) {
        label.setText(text);
    }

    public void setValue(int val) {
        value.setText(String.valueOf(val));
    }
}
