/*
 * Adds one color stop to a slider for each entry in colors, pairing it with the alpha value at the
 * same index. run does nothing when the two arrays differ in length.
 */
package app.editor.options;

import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooGradientToolSlider;

public class GradientSliderTask implements Runnable {
    public final float[] alphas;
    public final int[] colors;
    public final TattooGradientToolSlider slider;

    public GradientSliderTask(TattooGradientToolSlider slider, int[] colors, float[] alphas) {
        this.slider = slider;
        this.colors = colors;
        this.alphas = alphas;
    }

    @Override
    public void run() {
        if (this.colors.length == alphas.length) {
            for (int i = 0; i < this.colors.length; i++) {
                // The alpha is scaled by 1000 and truncated, so 0.25 becomes 250 and 0.9999
                // becomes 999.
                this.slider.addColorStop(this.colors[i], (int) (this.alphas[i] * 1000.0f));
            }
        }
    }
}
