/*
 * Holds final references to a root constraint layout, its image view and its caption text view,
 * set once in the constructor, so callers can reach those views as plain fields instead of looking
 * each one up.
 */
package app.ui.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ImageCaptionBinding {
    public final ConstraintLayout rootView;
    public final ImageView image;
    public final TextView caption;

    public ImageCaptionBinding(
            ConstraintLayout rootView,
            ConstraintLayout materialRepToolsTop,
            LinearLayout materialRepToolsMiddle,
            ImageView image,
            TextView caption,
            TextView overlayId) {
        this.rootView = rootView;
        this.image = image;
        this.caption = caption;
    }
}
