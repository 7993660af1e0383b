/*
 * Hides the layers panel once its animation finishes, then tells the layers holder that the panel
 * is hidden. Start, repeat and cancel events do nothing.
 */
package app.tattoo.ui;

import android.animation.Animator;
import android.view.View;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class HideOnAnimationEndListener implements Animator.AnimatorListener {
    public final TattooMainActivity activity;

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    public HideOnAnimationEndListener(TattooMainActivity tattooMainActivity) {
        this.activity = tattooMainActivity;
    }

    /**
     * Android also calls onAnimationEnd after a cancel, so a cancelled animation still hides the
     * panel. INVISIBLE keeps the panel's layout space.
     */
    @Override
    public void onAnimationEnd(Animator animator) {
        this.activity.layersLayout.setVisibility(View.INVISIBLE);
        this.activity.layersHolder.onHidden();
    }
}
