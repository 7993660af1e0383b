/*
 * Gives a view an outline equal to a MorphDrawable's current path, so shadows and clipping follow
 * the morphing shape when the outline is requested.
 */
package app.ripple.animation;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import app.ripple.drawable.MorphDrawable;

public class RippleOutlineProvider extends ViewOutlineProvider {
    public final MorphDrawable drawable;

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setConvexPath(drawable.path);
    }

    public RippleOutlineProvider(MorphDrawable drawable) {
        super();
        this.drawable = drawable;
    }
}
