/*
 * Fills a RadioGroup with one radio button per entry in the owner's textNames. run() checks the
 * owner's view, then posts one main-thread task per name. Each task builds and adds its own
 * button, so the buttons appear in list order. The owner's visible flag decides which button
 * starts checked.
 */
package app.editor;

import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Objects;

import app.threading.ThreadHelper;
import app.editor.options.PresetsPanel;

import jalteno.tattoomaker.fonttattoodesign.R;

public class TextRadioTask implements ThreadHelper.BackgroundTask{

    public final OptionEditFragment owner;
    public final boolean showRadioButtons;
    public final RadioGroup radioGroup;
    public final int index;
    public final PresetsPanel callback;

    public TextRadioTask(OptionEditFragment owner, boolean showRadioButtons, RadioGroup radioGroup, int index, PresetsPanel callback){
        this.owner = owner;
        this.showRadioButtons = showRadioButtons;
        this.radioGroup = radioGroup;
        this.index = index;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Stops before posting anything if the owner's view is already gone.
        if (owner.viewDestroyed) return;
        if (owner.rootView == null || owner.rootView.getContext() == null) return;

        if (showRadioButtons) {
            int i = 0;
            for (String label : owner.textNames) {
                final String x = label;
                final int radioButtonId = i;

                // Button creation is posted to the main thread. The label and id are copied into
                // finals so each posted task keeps its own values.
                ThreadHelper.runOnMainThread(new ThreadHelper.MainThreadTask() {
                    @Override
                    public void run() {

                        // Checked again because the view can be destroyed between posting and
                        // running.
                        if (owner.viewDestroyed) return;
                        if (owner.rootView == null || owner.rootView.getContext() == null) return;

                        RadioButton r;
                        r = new RadioButton(owner.rootView.getContext(), null, 0, R.style.RadioButtonNew);
                        // The id is the name's position, so the first text gets id 0, the second
                        // id 1 and so on.
                        r.setId(radioButtonId);
                        r.setText(x);
                        r.setTextSize(12);
                        r.setTypeface(Typeface.createFromAsset(owner.rootView.getContext().getAssets(), "fonts/sfprotext_regular.ttf"));


                        // The first button built while visible is true gets checked and clears the
                        // flag, so later buttons stay unchecked. For example, with three names and
                        // the flag set, only id 0 is checked.
                        if (owner.visible) {
                            owner.visible = false;
                            r.setChecked(true);
                        } else {
                            r.setChecked(false);
                        }


                        LinearLayout.LayoutParams layoutParams = new
                                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.leftMargin = (int) owner.rootView.getContext().getResources().getDimension(R.dimen._10sdp);
                        layoutParams.rightMargin = (int) owner.rootView.getContext().getResources().getDimension(R.dimen._10sdp);
                        r.setLayoutParams(layoutParams);
                        radioGroup.addView(r);
                        radioGroup.requestLayout();
                        radioGroup.invalidate();
                    }
                });
                i++;
            }
        }

        Objects.requireNonNull(owner);
    }
}
