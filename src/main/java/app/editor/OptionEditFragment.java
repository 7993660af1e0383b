package app.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import app.tattoo.core.util.ColorUtils;
import app.tattoo.core.util.HistoryActionType;
import java.util.ArrayList;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

/**
 * Panel for editing one option, driven by the "editFor", "type" and "references" arguments, which
 * must be set before the view is created.
 */
public class OptionEditFragment extends Fragment {
    public static final int DEFAULT_VALUE = 0;

    public TattooMainActivity activity;
    public View rootView;
    public boolean viewDestroyed = false;
    public LinearLayout controlsLayout;
    public ArrayList<String> references;
    public int controlsHeight;
    public ImageView cancelButton, clearButton, doneButton;
    public TextView titleView;
    public View.OnClickListener doneListener, cancelListener;
    public Runnable doneAction, cancelAction;

    public ArrayList<String> shapeNames = new ArrayList<>();
    public ArrayList<String> textNames = new ArrayList<>();
    public ArrayList<String> colorNames = new ArrayList<>();
    public ArrayList<String> sizeNames = new ArrayList<>();
    public boolean pendingRefresh = false;
    public boolean enabled = true;
    public boolean updated = false;
    public boolean visible = true;
    public boolean hasChanged = false;

    @Override
    public @Nullable
    View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        container.getContext();

        rootView = inflater.inflate(R.layout.tattoo_fragment_option_expand, container, false);
        controlsHeight = dpToPx(60);
        controlsLayout = rootView.findViewById(R.id.controls_layout);
        cancelButton = rootView.findViewById(R.id.option_edit_cancel);
        clearButton = rootView.findViewById(R.id.option_edit_reset);
        doneButton = rootView.findViewById(R.id.option_edit_done);
        titleView = rootView.findViewById(R.id.option_edit_title);

        // Bundle.getInt returns 0 for a missing key, which passes the editFor >= 0 test below, so
        // a missing value still records history.
        int editFor = getArguments().getInt("editFor");

        // Consume touches so they do not reach the views below the panel
        controlsLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        cancelListener = new StopOperationClickListener(this, editFor);

        doneListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The done action runs before the panel closes, and both steps are skipped when
                // unset.
                if (doneAction != null)
                    doneAction.run();
                if (activity != null)
                    activity.closeOptionPanel();
            }
        };
        doneButton.setOnClickListener(doneListener);
        cancelButton.setOnClickListener(cancelListener);

        ColorUtils.EditType type = (ColorUtils.EditType) getArguments().getSerializable("type");
        references = getArguments().getStringArrayList("references");
        // Record the state before editing so it can be undone
        if (editFor >= 0 || editFor == -16 || editFor == -83) {
            if (type == ColorUtils.EditType.shape) {
                try {
                    activity.historyManager.record(getActiveShape().snapshot(), HistoryActionType.shape_action, getActiveShape().undoState);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (type == ColorUtils.EditType.text) {
                try {
                    activity.historyManager.record(getActiveText().snapshot(), HistoryActionType.text_action, getActiveText().undoState);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (type == ColorUtils.EditType.multiple) {
                // An empty or missing reference list records nothing for a multiple edit.
                if (references != null && references.size() > 0) {
                    try {
                        activity.recordMultiple(references);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Controls are built after the snapshot, so the recorded state is the one before they
        // change anything.
        populateControls(editFor);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set before the panel closes. rootView is null afterwards, so later callers must check
        // it.
        viewDestroyed = true;
        if (activity != null) {
            activity.closeOptionPanel();
        }

        rootView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        int editFor = getArguments().getInt("editFor");

        // These editors rebuild their controls whenever the fragment resumes
        if (editFor == -30 ||
                editFor == 4 ||
                editFor == 7 ||
                editFor == 11 ||
                editFor == 12 ||
                editFor == 13 ||
                editFor == 35 ||
                editFor == 59
        ) {
            // Clearing first keeps the rebuild from stacking a second set of controls.
            controlsLayout.removeAllViews();
            populateControls(editFor);
        }
    }
}
