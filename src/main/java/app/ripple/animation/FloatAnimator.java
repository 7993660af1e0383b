/*
 * Wraps a ValueAnimator that drives the seek bar's animation position from one float to another;
 * the caller must start the public animator itself.
 */
package app.ripple.animation;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;

import jalteno.tattoomaker.fonttattoodesign.controls.SeekBar.TattooDiscreteSeekBar;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FloatAnimator extends RippleBase {
    public ValueAnimator animator;

    public FloatAnimator(float from, float to, final Listener listener) {
        super();

        animator = ValueAnimator.ofFloat(from, to);
        // Each update casts the listener to TattooDiscreteSeekBar.AnimationListener, so any other
        // Listener type throws ClassCastException on the first frame.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The listener is an inner class of the seek bar; forward to its outer instance
                ((TattooDiscreteSeekBar.AnimationListener) listener).owner.setAnimationPosition(
                        (Float) animation.getAnimatedValue());
            }
        });
    }

}
