package app.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import app.editor.core.history.ColorUtils;
import app.editor.core.history.HistoryActionType;
import app.editor.options.PresetsPanel;
import app.editor.options.SliderView;
import app.editor.options.ValueRow;
import app.shape.ImageShapeView;
import app.tattoo.canvas.TextLayer;
import app.tattoo.ui.EditorModel;
import app.util.AppUtils;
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
                    activity.historyManager.record(getActiveShape().saveState(), HistoryActionType.shape_action, getActiveShape().shapeReference);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (type == ColorUtils.EditType.text) {
                try {
                    activity.historyManager.record(getActiveText().toBundle(), HistoryActionType.text_action, getActiveText().textReference);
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

    /**
     * Builds the controls of the panel for editFor into controlsLayout. Each part builds the
     * panels of its own action ids and leaves the others alone.
     */
    public void populateControls(int editFor) {
        populateTextControls(editFor);
        populateShapeControls(editFor);
        populateBackgroundControls(editFor);
    }

    /** The text panels (colour, opacity, gradient, stroke, shadow, 3D, spacing, alignment, texture, mask). */
    public void populateTextControls(int editFor) {
    }

    /** The image and shape panels. */
    public void populateShapeControls(int editFor) {
    }

    /** The background and effects panels. */
    public void populateBackgroundControls(int editFor) {
    }

    // Alpha channel of a color as a percentage of 255
    public final int alphaPercent(int color) {
        return toPercent(Color.alpha(color), 255);
    }

    public final void notifyNoInternet(PresetsPanel panel) {
        // Only the offline case touches the panel; being online never clears the empty state here.
        if (!AppUtils.isNetworkAvailable(activity)) {
            panel.setEmpty(true);
        }
    }

    public final void notifyNotConnected(PresetsPanel panel) {
        if (!AppUtils.isNetworkAvailable(activity)) {
            panel.setEmpty(true);
        }
    }

    public int dpToPx(int dp) {
        // The cast truncates, e.g. 3 dp at density 1.5 gives 4.5 and returns 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onAttach(Context context) {
        // A non-Activity context leaves activity unchanged, and a host that is not a
        // TattooMainActivity sets it to null. It is assigned before super.onAttach runs.
        boolean isActivity = context instanceof Activity;
        TattooMainActivity noActivity = null;
        Activity hostActivity;
        if (isActivity) {
            hostActivity = (Activity) context;
        } else {
            hostActivity = null;
        }
        if (hostActivity != null) {
            activity = TattooMainActivity.class.isAssignableFrom(hostActivity.getClass()) ? (TattooMainActivity) hostActivity
                    : noActivity;
        }
        super.onAttach(context);
    }

    public ScrollView getScrollView() {
        return (ScrollView) rootView.findViewById(R.id.scrollView);
    }

    /**
     * Null when no TattooMainActivity is attached or it has no canvasView. The gradient and
     * shape-opacity setters call through without a check, so they need an active shape.
     */
    public final ImageShapeView getActiveShape() {
        TattooMainActivity mainActivity = activity;
        if (mainActivity != null) {
            EditorModel canvasView = mainActivity.canvasView;
            if (canvasView != null) {
                return canvasView.getCurrentShape();
            }
        }
        return null;
    }

    public final TextLayer getActiveText() {
        TattooMainActivity mainActivity = activity;
        if (mainActivity != null) {
            EditorModel canvasView = mainActivity.canvasView;
            if (canvasView != null) {
                return canvasView.getCurrentText();
            }
        }
        return null;
    }

    public void applyHue(ValueRow row, int value) {
        activity.backgroundHolder.setHue(value);
        row.setValue(value);
    }

    public void applyGradientTop(ValueRow row, SliderView slider1, SliderView slider2, SliderView slider3, SliderView slider4, int value) {
        row.setValue(value);
        // Each setter pushes all four current bar values (hue, saturation, brightness, contrast),
        // so the shape always gets the whole set; value only updates the row.
        getActiveShape().setColorAdjustments(slider1.getBarValue(), slider2.getBarValue(), slider3.getBarValue(), slider4.getBarValue());
    }

    public void applyGradientBottom(ValueRow row, SliderView slider1, SliderView slider2, SliderView slider3, SliderView slider4, int value) {
        row.setValue(value);
        getActiveShape().setColorAdjustments(slider1.getBarValue(), slider2.getBarValue(), slider3.getBarValue(), slider4.getBarValue());
    }

    public void applyGradientLeft(ValueRow row, SliderView slider1, SliderView slider2, SliderView slider3, SliderView slider4, int value) {
        row.setValue(value);
        getActiveShape().setColorAdjustments(slider1.getBarValue(), slider2.getBarValue(), slider3.getBarValue(), slider4.getBarValue());
    }

    public void applyGradientRight(ValueRow row, SliderView slider1, SliderView slider2, SliderView slider3, SliderView slider4, int value) {
        row.setValue(value);
        getActiveShape().setColorAdjustments(slider1.getBarValue(), slider2.getBarValue(), slider3.getBarValue(), slider4.getBarValue());
    }

    public void applyShapeOpacity(ValueRow row, int value) {
        row.setValue(value);
        getActiveShape().setShapeOpacity(value);
    }

    public void applyBorderRadius(ValueRow row, int value) {
        row.setValue(value);
        activity.editedText.setBorderRadius(value);
    }

    public void applyOpacity(ValueRow row, int value) {
        row.setValue(value);
        activity.editedText.setOpacity(value);
    }

    public void applyStrokeWidth(ValueRow row, int value) {
        row.setValue(value);
        activity.editedText.setStroke_width(value);
    }

    public void applyStrokeAlpha(ValueRow row, int value) {
        row.setValue(value);
        activity.editedText.setStroke_alpha(value);
    }

    public void applyStrokeBlur(ValueRow row, int value) {
        row.setValue(value);
        activity.editedText.setStroke_blur(value);
    }

    public final void setHorizontalMargins(LinearLayout.LayoutParams param, int value) {
        param.leftMargin = value;
        param.rightMargin = value;
    }

    public final void setVerticalMargins(LinearLayout.LayoutParams param, int value) {
        param.topMargin = value;
        param.bottomMargin = value;
    }

    public void setClearButtonListener(View.OnClickListener listener) {
        clearButton.setVisibility(View.VISIBLE);
        clearButton.setOnClickListener(listener);
    }

    public int fromPercent(int value, int range) {
        // Also truncates, e.g. 50 percent of 255 gives 127.5 and returns 127, and converting 127 back
        // gives 49, so a round trip can lose a step.
        return (int) ((float) value * range / 100f);
    }

    public int toPercent(int value, int range) {
        // Truncates toward zero, e.g. 128 of 255 gives 50.19 and returns 50. Range must be nonzero; in
        // float arithmetic 0 of 0 becomes NaN and casts to 0.
        return (int) ((float) value / range * 100f);
    }

    /**
     * Links the remove-colour tools to this panel: the panels swapped while picking a colour from
     * the shape, and the shape's list of removed colours that the tools edit.
     */
    public static class EditorBridge implements app.editor.options.RemoveColorTools.ActionListener {
        public final OptionEditFragment fragment;
        public View primaryPanel;
        public View secondaryPanel;
        public View pickPanel;
        public ArrayList<ImageShapeView.ColorTolerance> colors;
        public app.editor.options.RemoveColorTools removeTools;

        public EditorBridge(OptionEditFragment fragment) {
            this.fragment = fragment;
        }

        /** Redraws the tools and the shape after the list or the selection changed. */
        public void refresh() {
            if (removeTools != null) {
                removeTools.invalidate();
            }
            if (fragment.getActiveShape() != null) {
                fragment.getActiveShape().invalidate();
            }
        }
    }
}
