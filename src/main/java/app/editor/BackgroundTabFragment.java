/*
 * Inflates the background tab and gives each option widget directly under bg_controls a click
 * listener that sends that option to the activity.
 */
package app.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooOptionUi;

public class BackgroundTabFragment extends Fragment {
    /**
     * Kept so the pager's page listener can find the crop option in this view.
     */
    public View rootView;

    public BackgroundTabFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tattoo_fragment_bg_tab, container, false);
        ViewGroup grp = rootView.findViewById(R.id.bg_controls);
        for (int i = 0; i < grp.getChildCount(); i++){
            final View opt = grp.getChildAt(i);
            // Other child views, and options nested deeper, get no listener.
            if (opt instanceof TattooOptionUi){
                final TattooOptionUi option = (TattooOptionUi) opt;
                option.setActionEvent(new BackgroundOptionClickListener(this, option));
            }
        }
        return rootView;
    }
}
