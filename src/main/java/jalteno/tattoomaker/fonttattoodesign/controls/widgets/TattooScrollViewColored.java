/*
 * Horizontal scroll view that reports opaque light gray as its solid color, which the framework
 * uses when drawing its fading edges.
 */
package jalteno.tattoomaker.fonttattoodesign.controls.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class TattooScrollViewColored extends HorizontalScrollView {

    public TattooScrollViewColored(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getSolidColor(){
        return 0xffcccccc;
    }
}
