/*
 * Click handler that moves the slider's seek bar up by the slider's current step from its present
 * progress.
 */
package app.editor.options;

import android.view.View;

public class IncrementClick implements View.OnClickListener {
    public final SliderView slider;

    public IncrementClick(SliderView slider_) {
        slider = slider_;
    }

    @Override
    public void onClick(View view) {
        slider.seekBar.setProgressAsIfTheUserHadDoneSo(slider.seekBar.getProgress() + slider.step);
    }
}
