/*
 * Click handler that moves the slider's seek bar down by the slider's current step from its
 * present progress.
 */
package app.editor.options;

import android.view.View;

public class DecrementClick implements View.OnClickListener {
    public final SliderView slider;

    public DecrementClick(SliderView v_) {
        slider = v_;
    }


    @Override
    public void onClick(View view) {
        slider.seekBar.setProgressAsIfTheUserHadDoneSo(slider.seekBar.getProgress() - slider.step);
    }
}
