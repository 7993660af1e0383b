package app.editor.options;

import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooGradientToolPreview;

/**
 * Pushes a gradient's type and positions into the preview and redraws it. postInvalidate lets run
 * execute off the UI thread.
 */
public class GradientPreviewTask implements Runnable {
    public final int[] colors;
    public final int index;
    public final TattooGradientToolPreview preview;

    public GradientPreviewTask(TattooGradientToolPreview preview, int index, int[] colors) {
        this.preview = preview;
        this.index = index;
        this.colors = colors;
    }

    @Override
    public void run() {
        this.preview.gradient.setTypeAndPositions(this.index, this.colors);
        this.preview.rebuildShader();
        this.preview.postInvalidate();
    }
}
