/*
 * A horizontal scroll view whose inflated layout supplies an inner LinearLayout. Items go into
 * that container, and its orientation can be changed. The items are not added to the scroll view
 * itself, which takes only one direct child.
 */
package app.editor.options;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import jalteno.tattoomaker.fonttattoodesign.R;

public class LinearScrollView extends HorizontalScrollView {
    public LinearLayout container;

    public LinearScrollView(Context context) {
        super(context);

        inflate(getContext(), R.layout.tattoo_linear_scrollview, this);
        container = findViewById(R.id.addHere);
    }

    public void addItem(View child, LinearLayout.LayoutParams params) {
        container.addView(child, params);
    }

    public void setContentOrientation(int orientation) {
        container.setOrientation(orientation);
    }
}
