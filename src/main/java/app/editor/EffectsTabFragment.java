/*
 * Inflates the effects tab and attaches an EffectOptionClickListener to each option widget
 * directly under effects_controls, so a tap sends that option to the activity.
 */
package app.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooOptionUi;

public class EffectsTabFragment extends Fragment {

    /**
     * Holds the inflated view, set each time onCreateView runs.
     */
    public View rootView;

    public EffectsTabFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.tattoo_fragment_effects_tab, container, false);
        ViewGroup grp = rootView.findViewById(R.id.effects_controls);
        for (int i = 0; i < grp.getChildCount(); i++){
            final View opt = grp.getChildAt(i);
            // Only direct children that are option widgets get a listener; other views and nested
            // options are skipped.
            if (opt instanceof TattooOptionUi){
                final TattooOptionUi option = (TattooOptionUi) opt;
                option.setActionEvent(new EffectOptionClickListener(this, option));
            }
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
