package app.editor.options;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import app.tattoo.ui.ColorPickerDialog2;
import app.tattoo.ui.GradientDialog;

/**
 * Fill chooser: a solid-colour swatch and, when gradients are allowed, a gradient swatch; the
 * chosen kind (fillMode 1 solid, 2 gradient) is outlined. Tapping the solid swatch opens the
 * colour picker, tapping the gradient swatch opens the gradient maker; either choice is reported
 * to the listener as (fill type, colour, gradient).
 */
public class AppConstants extends LinearLayout {

    public interface ColorChangeListener {
        void onColorChanged(int fillType, int color, GradientDialog.Gradient gradient);
    }

    /** Fill type of the last choice reported by any chooser. */
    public static int mode = 1;
    /** Fill type of a solid colour. */
    public static final int STATIC_INT = 1;

    public int fillMode;
    public int color;
    public GradientDialog.Gradient gradient;
    public final boolean gradientAllowed;
    public ColorChangeListener listener;
    public final ColorSwatch solidSwatch;
    public final ColorSwatch gradientSwatch;

    /** Ties an open gradient maker to the chooser it reports to. */
    public static class GradientSaveHandler {
        public final AppConstants options;
        public final ColorSwatch target;
        public final GradientDialog.Gradient source;

        public GradientSaveHandler(AppConstants options, ColorSwatch target, GradientDialog.Gradient source) {
            this.options = options;
            this.target = target;
            this.source = source;
        }

        public static class GradientSaveCallback implements GradientDialog.GradientCallback {
            public final GradientSaveHandler handler;

            public GradientSaveCallback(GradientSaveHandler handler) {
                this.handler = handler;
            }
        }
    }

    public AppConstants(Context context, boolean gradientAllowed, int fillMode, int color, GradientDialog.Gradient gradient) {
        super(context);
        this.gradientAllowed = gradientAllowed;
        this.fillMode = fillMode;
        this.color = color;
        this.gradient = gradient != null ? gradient : new GradientDialog.Gradient();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = (int) (44 * context.getResources().getDisplayMetrics().density);
        int margin = size / 10;
        LayoutParams params = new LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        solidSwatch = new ColorSwatch(context, 1, color, null, true);
        solidSwatch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickColor();
            }
        });
        addView(solidSwatch, params);
        gradientSwatch = new ColorSwatch(context, 2, 0, this.gradient, true);
        gradientSwatch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickGradient();
            }
        });
        if (gradientAllowed) {
            addView(gradientSwatch, new LayoutParams(params));
        }
        refresh();
    }

    public void setOnColorChangeListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    /** Shows a state without reporting it. */
    public void setColorState(int fillMode, int color, GradientDialog.Gradient gradient) {
        this.fillMode = fillMode;
        this.color = color;
        if (gradient != null) {
            this.gradient = gradient;
        }
        refresh();
    }

    public void setFillState(int fillMode, int color, GradientDialog.Gradient gradient) {
        setColorState(fillMode, color, gradient);
    }

    public void refresh() {
        solidSwatch.setDisplayColor(color);
        solidSwatch.highlighted = fillMode != 2;
        gradientSwatch.setGradient(gradient);
        gradientSwatch.highlighted = fillMode == 2;
        solidSwatch.invalidate();
        gradientSwatch.invalidate();
    }

    public void pickColor() {
        new ColorPickerDialog2(getContext(), color, new ColorPickerDialog2.ColorSelectedListener() {
            @Override
            public void onColorSelected(int picked) {
                fillMode = 1;
                color = picked;
                refresh();
                notifyChange();
            }
        }).show();
    }

    public void pickGradient() {
        GradientSaveHandler handler = new GradientSaveHandler(this, gradientSwatch, gradient);
        new GradientDialog(getContext(), gradient.copy(), new GradientSaveHandler.GradientSaveCallback(handler)).show();
    }

    /** The gradient maker saved: the swatch shows the new gradient and the listener hears of it. */
    public void applyGradient(ColorSwatch target, GradientDialog.Gradient source) {
        if (target != null) {
            target.setGradient(gradient);
        }
        notifyChange();
    }

    public void notifyChange() {
        mode = fillMode;
        if (listener != null) {
            listener.onColorChanged(fillMode, color, gradient);
        }
    }
}
