/*
 * Inflates the shapes tab, which has one group of options for adding shapes and one for editing
 * the selected shape. Every option in both groups is wired to the activity's doAction with the
 * shape edit type. updateShapeVisibility, called from the holder fragment and the page listener,
 * swaps between the groups and shows the options that fit the selected shape's type.
 */
package app.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.shape.ImageShapeView;
import app.editor.core.history.HistoryManager;

import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooOptionUi;

public class ShapesTabFragment extends Fragment {

    public View rootView;

    public ShapesTabFragment() {
        // Required empty public constructor
    }

    /**
     * Binds only the direct children of grp that are option widgets; the activity cast in each
     * listener requires a TattooMainActivity host.
     */
    public void bindShapeOptions(ViewGroup grp) {
        for (int i = 0; i < grp.getChildCount(); i++) {
            final View opt = grp.getChildAt(i);
            if (opt instanceof TattooOptionUi) {
                final TattooOptionUi option = (TattooOptionUi) opt;
                option.setActionEvent(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TattooMainActivity) getActivity()).doAction(
                                option.optionKind,
                                HistoryManager.EditType.shape
                        );
                    }
                });
            }
        }
    }

    public void updateShapeVisibility(boolean active, int shapeType) {
        // Before the view exists the call does nothing, so callers need no guard of their own.
        if (rootView != null) {
            View unselected = rootView.findViewById(R.id.shape_unselected);
            View selected = rootView.findViewById(R.id.shape_selected);
            View reselect = rootView.findViewById(R.id.ui_shape_reselect);

            // Reselect is offered for shape types 1 and 2, edit only for type 5
            reselect.setVisibility(
                    shapeType == 2
                            || shapeType == 1 ?
                            View.VISIBLE : View.GONE);

            rootView.findViewById(R.id.ui_shape_edit_shape)
                    .setVisibility(shapeType == 5
                            ? View.VISIBLE : View.GONE);

            // The bezier option stays for every shape: a bezier's curves are edited, another
            // shape gets them as its clip mask. The arrow opens its own editor.
            rootView.findViewById(R.id.ui_shape_edit_arrow).setVisibility(shapeType == 6 ? View.VISIBLE : View.GONE);
            // With no shape selected the add options show instead.
            unselected.setVisibility(active ? View.GONE : View.VISIBLE);
            // The two groups always take opposite states, so one of them is visible. For example,
            // type 5 with active true shows the selected group with the edit option and hides
            // reselect and arrow.
            selected.setVisibility(active ? View.VISIBLE : View.GONE);


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tattoo_fragment_shapes_tab, container, false);

        // Both groups are bound at creation, so options in the hidden group already work once it
        // is shown.
        bindShapeOptions((ViewGroup) rootView.findViewById(R.id.shape_unselected));
        bindShapeOptions((ViewGroup) rootView.findViewById(R.id.shape_selected));

        return rootView;
    }
}
