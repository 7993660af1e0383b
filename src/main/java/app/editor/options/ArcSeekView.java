/*
 * Wraps a TattooSeekArc inflated from a layout and sets it up once in the constructor: starting
 * progress, progress label hidden, inside touches off and the caller's listener attached. The
 * public seeker field gives direct access afterwards.
 */
package app.editor.options;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooSeekArc;

public class ArcSeekView extends LinearLayout {
    public TattooSeekArc seeker;

    public ArcSeekView(Context context, int initValue, TattooSeekArc.SeekArcListener listener) {
        super(context);
        inflate(getContext(), R.layout.tattoo_arcseek_ui, this);
        seeker = findViewById(R.id.seeker);

        seeker.setProgress(initValue);
        seeker.setmProgressShow(Boolean.FALSE);
        seeker.setOnSeekArcChangeListener(listener);
        seeker.setTouchInSide(false);
    }

    /**
     * Passes the scroll view to the arc's setIgnoreTouchFor. The seeker field is assigned in the
     * constructor, so it is non-null here.
     */
    public void ignoreTouchIn(ScrollView vw) {
        seeker.setIgnoreTouchFor(vw);
    }
}
