/*
 * Keeps a root constraint layout and its image view in final public fields, assigned once in the
 * constructor for direct access.
 */
package app.ui.binding;

import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ImagePanelBinding {
    public final ConstraintLayout rootView;
    public final ImageView image;

    public ImagePanelBinding(
            ConstraintLayout rootView,
            ConstraintLayout materialRepTools,
            ImageView image) {
        this.rootView = rootView;
        this.image = image;
    }
}
