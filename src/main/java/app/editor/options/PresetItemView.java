/*
 * A preset tile inflated from a layout. It has an image, a button overlay that takes clicks, and a
 * label plus delete and share buttons that stay hidden until their setters show them. The
 * constructor can resize the image holder, pad the image and add a highlight foreground.
 * onSizeChanged keeps width and height current, so drawables such as GradientStripDrawable can
 * read the tile's size.
 */
package app.editor.options;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jalteno.tattoomaker.fonttattoodesign.R;

public class PresetItemView extends LinearLayout {
    public ImageView image;
    public ImageButton clickable;
    public TextView label;
    public View backgroundView;
    /**
     * These stay 1 until the first onSizeChanged replaces them with the measured size.
     */
    public int width = 1, height = 1;

    public PresetItemView(Context context, int width, int height, int imagePadding, boolean highlight) {
        super(context);
        inflate(getContext(), R.layout.tattoo_preset_ui, this);
        image = findViewById(R.id.preset_imageShow);

        clickable = findViewById(R.id.preset_clickable);
        clickable.setClickable(true);

        label = findViewById(R.id.preset_label);
        backgroundView = findViewById(R.id.preset_background);
        // The holder is resized only when both sizes are nonzero. Passing 0 for either one keeps
        // the layout's own size.
        if (width != 0 && height != 0) {
            ((FrameLayout) findViewById(R.id.preset_image_holder)).getLayoutParams().width = width;
            ((FrameLayout) findViewById(R.id.preset_image_holder)).getLayoutParams().height = height;
        }

        // A padding of zero or less leaves the image's existing padding unchanged.
        if (imagePadding > 0)
            image.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);

        if (highlight)
            ((FrameLayout) findViewById(R.id.preset_image_holder)).setForeground(ContextCompat.getDrawable(getContext(), R.drawable.preset_bg_hl1));
    }

    /**
     * A null bitmap keeps the current image, but the listener is still set. The listener goes on
     * the clickable overlay, not on the image.
     */
    public void setImage(Bitmap data, OnClickListener listener) {
        if (data != null)
            image.setImageBitmap(data);

        clickable.setOnClickListener(listener);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    /**
     * The delete button appears only once an action is given. Each call replaces its click
     * listener.
     */
    public void setDeleteAction(final Runnable action) {
        findViewById(R.id.preset_delete).setVisibility(VISIBLE);
        findViewById(R.id.preset_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
    }

    public void setLabel(String text) {
        label.setVisibility(VISIBLE);
        label.setText(text);
    }

    /**
     * Works like setDeleteAction, but for the share button.
     */
    public void setShareAction(final Runnable action) {
        findViewById(R.id.preset_share).setVisibility(VISIBLE);
        findViewById(R.id.preset_share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
    }
}
