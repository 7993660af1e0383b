/*
 * Builds and runs the bottom option panel that edits one thing on the tattoo canvas: the selected
 * text layer, the selected image or shape layer, a canvas drawing tool, or the background and its
 * effect overlays. The "editFor" and "type" arguments choose the work. onCreateView records the
 * target's state in the activity's history, then populateControls hands editFor to three builders,
 * and each builder fills controlsLayout only for its own ids. Controls push every change straight
 * to the target, so the canvas updates live. A builder may leave a doneAction, which Done runs
 * before the panel closes, and a cancelAction that restores a snapshot taken when the panel
 * opened.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import app.editor.core.effects.VignetteEffect;
import app.editor.core.history.HistoryManager;
import app.editor.core.history.HistoryActionType;
import app.editor.options.AppConstants;
import app.editor.options.BezierToolsPanel;
import app.editor.options.ButtonView;
import app.editor.options.ColorSwatch;
import app.editor.options.PresetsPanel;
import app.editor.options.RemoveColorTools;
import app.editor.options.SliderView;
import app.editor.options.TextureSelectorView;
import app.editor.options.ToggleRow;
import app.editor.options.ValueRow;
import app.shape.ArrowView;
import app.shape.BezierView;
import app.shape.DrawingView;
import app.shape.ImageShapeView;
import app.shape.PerspectiveView;
import app.shape.ShapeEditView;
import app.shape.ShapePath;
import app.tattoo.canvas.TextLayer;
import app.tattoo.ui.ColorPickerDialog2;
import app.tattoo.ui.EditorModel;
import app.tattoo.ui.GradientDialog;
import app.tattoo.ui.GraphicsUtils;
import app.ui.crop.CropState;
import app.ui.crop.ImageSource;
import app.util.AppUtils;
import java.io.File;
import java.util.ArrayList;
import jalteno.tattoomaker.fonttattoodesign.Image.TattooBackgroundImageHolder;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;
import jalteno.tattoomaker.fonttattoodesign.controls.SeekBar.TattooDiscreteSeekBar;
import jalteno.tattoomaker.fonttattoodesign.controls.TattooSegmentedSelector;
import jalteno.tattoomaker.fonttattoodesign.effects.TattooNoiseBg;
import jalteno.tattoomaker.fonttattoodesign.effects.TattooStripesBg;

/**
 * The builders reach the canvas, the history and the tool views through activity, so they expect
 * the fragment to be attached to a TattooMainActivity before onCreateView runs.
 */
public class OptionEditFragment extends Fragment {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Set in onAttach only when the host activity is a TattooMainActivity; otherwise it stays
     * null.
     */
    public TattooMainActivity activity;
    public View rootView;
    public boolean viewDestroyed = false;
    public LinearLayout controlsLayout;
    /**
     * Layer references taken from the arguments; for the multiple edit type their states are
     * recorded together before editing starts.
     */
    public ArrayList<String> references;
    /**
     * 60dp converted to pixels in onCreateView.
     */
    public int controlsHeight;
    public ImageView cancelButton, clearButton, doneButton;
    public TextView titleView;
    public View.OnClickListener doneListener, cancelListener;
    /**
     * Filled in by the builders. doneAction runs on Done before closeOptionPanel. cancelAction
     * restores the target's state from when the panel opened. The text builder sets it only while
     * it is still null; the shape and background builders overwrite it.
     */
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

        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // the container.
        rootView = inflater.inflate(R.layout.tattoo_fragment_option_expand, container, false);
        // With a display density of 2, for example, 60dp becomes 120 pixels.
        controlsHeight = dpToPx(60);
        controlsLayout = rootView.findViewById(R.id.controls_layout);
        cancelButton = rootView.findViewById(R.id.option_edit_cancel);
        clearButton = rootView.findViewById(R.id.option_edit_reset);
        doneButton = rootView.findViewById(R.id.option_edit_done);
        titleView = rootView.findViewById(R.id.option_edit_title);

        // editFor picks the panel; onResume reads it again from the same arguments to decide
        // whether to rebuild.
        int editFor = getArguments().getInt("editFor");

        // Consume touches so they do not reach the views below the panel
        controlsLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The cancel listener receives the fragment and the editFor id it was opened for.
        cancelListener = new StopOperationClickListener(this, editFor);

        doneListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doneAction != null)
                    doneAction.run();
                // Closing comes after doneAction so the action can still read the tool's state
                // (curves, strokes, bounds) before the panel goes away.
                if (activity != null)
                    activity.closeOptionPanel();
            }
        };
        doneButton.setOnClickListener(doneListener);
        cancelButton.setOnClickListener(cancelListener);

        // The edit type tells the history step below what kind of target to snapshot.
        HistoryManager.EditType type = (HistoryManager.EditType) getArguments().getSerializable("type");
        references = getArguments().getStringArrayList("references");
        // Record the state before editing so it can be undone
        if (editFor >= 0 || editFor == -16 || editFor == -83) {
            if (type == HistoryManager.EditType.shape) {
                try {
                    // The record is taken before any control exists, so undo returns to the state
                    // the panel opened with. If no shape is selected, the exception is printed and
                    // the panel opens without a history entry.
                    activity.historyManager.record(getActiveShape().saveState(), HistoryActionType.shape_action, getActiveShape().shapeReference);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (type == HistoryManager.EditType.text) {
                try {
                    activity.historyManager.record(getActiveText().toBundle(), HistoryActionType.text_action, getActiveText().textReference);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (type == HistoryManager.EditType.multiple) {
                // A multiple edit with no references records nothing.
                if (references != null && references.size() > 0) {
                    try {
                        activity.recordMultiple(references);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Built only after the history record, so the record cannot pick up changes made by the
        // controls.
        populateControls(editFor);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Marks the view as gone for any code that still holds this fragment.
        viewDestroyed = true;
        // The panel is closed in the activity whenever the view is destroyed, whether or not Done
        // or Cancel was tapped.
        if (activity != null) {
            activity.closeOptionPanel();
        }

        // Dropping the reference lets the view tree be collected; getScrollView must not be called
        // after this.
        rootView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The same argument onCreateView used.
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
            // The old controls are removed first, or the rebuild would append a second set.
            // onResume also runs right after the first onCreateView, so these panels are built,
            // cleared and built again. The text cancel snapshot survives because
            // populateTextControls sets it only when null.
            controlsLayout.removeAllViews();
            populateControls(editFor);
        }
    }

    /**
     * Builds the controls of the panel for editFor into controlsLayout. Each part builds the
     * panels of its own action ids and leaves the others alone.
     */
    public void populateControls(int editFor) {
        // The three builders check disjoint sets of ids, so at most one of them adds controls for
        // a given editFor. Order matters only in that each of them may set cancelAction or
        // doneAction.
        populateTextControls(editFor);
        populateShapeControls(editFor);
        populateBackgroundControls(editFor);
    }

    /** The text panels (colour, opacity, gradient, stroke, shadow, 3D, spacing, alignment, texture, mask). */
    public void populateTextControls(int editFor) {
        final TextLayer text = getActiveText();
        // Without a selected text layer, or for an id that is not a text panel, nothing is added
        // and cancelAction is left alone.
        if (text == null || !(editFor == 4 || editFor == 5 || editFor == 6 || editFor == 7 || editFor == 9
                || editFor == 10 || editFor == 11 || editFor == 12 || editFor == 13 || editFor == 49 || editFor == -16)) {
            return;
        }
        final Context context = controlsLayout.getContext();
        // Cancel puts the text back as it was when the panel opened (the resume rebuild keeps the
        // first snapshot).
        if (cancelAction == null) {
            // Taken before any control can move, so it is the state the text had when the panel
            // opened.
            final Bundle before = text.toBundle();
            cancelAction = new Runnable() {
                @Override
                public void run() {
                    text.applyState(before, false, false);
                }
            };
        }
        if (editFor == 4) {
            titleView.setText(R.string.text_option_color);
            // A solid chooser: gradient off, fill type 1, in the same form as the solid background
            // panel in addFillControls.
            AppConstants fill = new AppConstants(context, false, 1, text.textColor, text.gradient);
            fill.setOnColorChangeListener(new AppConstants.ColorChangeListener() {
                @Override
                public void onColorChanged(int fillType, int color, GradientDialog.Gradient gradient) {
                    // Always sets fill type 1 with no gradient, whatever the chooser reports.
                    text.setFill(1, color, null);
                }
            });
            controlsLayout.addView(fill);
        } else if (editFor == 7) {
            titleView.setText(R.string.text_option_gradient);
            // Gradient allowed and starting from the text's current fill type, so a gradient
            // already on the text shows as selected.
            final AppConstants fill = new AppConstants(context, true, text.fillType, text.textColor, text.gradient);
            fill.setOnColorChangeListener(new AppConstants.ColorChangeListener() {
                @Override
                public void onColorChanged(int fillType, int color, GradientDialog.Gradient gradient) {
                    // Passes the chooser's fill type through, so switching between solid and
                    // gradient changes the text's fill kind.
                    text.setFill(fillType, color, gradient);
                }
            });
            controlsLayout.addView(fill);
            // The recent row goes below the chooser and receives it, so a tap on a saved gradient
            // can also move the chooser's state.
            addRecentGradients(text, fill);
        } else if (editFor == 5) {
            titleView.setText(R.string.text_option_opacity);
            // Opacity is shown with unit kind 2, the same kind the line spacing slider uses.
            addTextSlider(R.string.text_option_opacity, 0, 100, text.opacity, 2, new TextSliderAction() {
                @Override
                public void apply(int value) {
                    text.setOpacity(value);
                }
            });
        } else if (editFor == 9) {
            titleView.setText(R.string.text_option_stroke);
            addTextSlider(R.string.text_option_width, 0, 20, text.strokeWidth, 0, new TextSliderAction() {
                @Override
                public void apply(int value) {
                    // The stroke colour is read from the text on every move, so a colour picked
                    // with the control below is kept when the width changes.
                    text.setStroke(value, text.strokeColor);
                }
            });
            addTextColor(text.strokeColor, new TextSliderAction() {
                @Override
                public void apply(int color) {
                    text.setStroke(text.strokeWidth, color);
                }
            });
        } else if (editFor == 10) {
            titleView.setText(R.string.text_option_shadow);
            addTextSlider(R.string.text_option_blur, 0, 25, text.shadowRadius, 0, new TextSliderAction() {
                @Override
                public void apply(int value) {
                    // Each of the four shadow controls passes its own new value and reads the
                    // other three from the text at that moment, so together they keep one
                    // consistent shadow.
                    text.setShadow(value, text.shadowDx, text.shadowDy, text.shadowColor);
                }
            });
            addTextSlider(R.string.text_option_offset_x, -20, 20, text.shadowDx, 0, new TextSliderAction() {
                @Override
                public void apply(int value) {
                    text.setShadow(text.shadowRadius, value, text.shadowDy, text.shadowColor);
                }
            });
            addTextSlider(R.string.text_option_offset_y, -20, 20, text.shadowDy, 0, new TextSliderAction() {
                @Override
                public void apply(int value) {
                    text.setShadow(text.shadowRadius, text.shadowDx, value, text.shadowColor);
                }
            });
            addTextColor(text.shadowColor, new TextSliderAction() {
                @Override
                public void apply(int color) {
                    text.setShadow(text.shadowRadius, text.shadowDx, text.shadowDy, color);
                }
            });
        } else if (editFor == 11) {
            titleView.setText(R.string.text_option_3d);
            addTextSlider(R.string.text_option_depth, 0, 20, text.depth, 0, new TextSliderAction() {
                @Override
                public void apply(int value) {
                    // Depth and depth colour follow the same pattern: the changed value plus the
                    // current value of the other.
                    text.set3D(value, text.depthColor);
                }
            });
            addTextColor(text.depthColor, new TextSliderAction() {
                @Override
                public void apply(int color) {
                    text.set3D(text.depth, color);
                }
            });
        } else if (editFor == 12) {
            titleView.setText(R.string.text_option_letter_spacing);
            // Letter spacing can go below zero, down to -10, to tighten letters.
            addTextSlider(R.string.text_option_letter_spacing, -10, 100, text.letterSpacing, 0, new TextSliderAction() {
                @Override
                public void apply(int value) {
                    text.setLetterSpacing(value);
                }
            });
        } else if (editFor == 13) {
            titleView.setText(R.string.text_option_line_spacing);
            // Line spacing runs from 50 to 300 and starts at the text's current value.
            addTextSlider(R.string.text_option_line_spacing, 50, 300, text.lineSpacing, 2, new TextSliderAction() {
                @Override
                public void apply(int value) {
                    text.setLineSpacing(value);
                }
            });
        } else if (editFor == 6) {
            titleView.setText(R.string.text_option_align);
            TattooSegmentedSelector align =
                    new TattooSegmentedSelector(context);
            align.addIcons(R.drawable.text_align_left, R.drawable.text_align_center, R.drawable.text_align_right);
            final int[] gravities = {Gravity.LEFT, Gravity.CENTER, Gravity.RIGHT};
            // Only the horizontal bits count. For example, RIGHT|TOP masks to RIGHT and selects
            // segment 2; LEFT selects 0, and anything else, including CENTER, selects 1.
            int horizontal = text.textAlign & Gravity.HORIZONTAL_GRAVITY_MASK;
            align.setSelected(horizontal == Gravity.LEFT ? 0 : horizontal == Gravity.RIGHT ? 2 : 1);
            align.setListener(new TattooSegmentedSelector.OnSegmentSelectedListener() {
                @Override
                public void onSegmentSelected(int segment) {
                    // gravities follows the icon order, so the segment index maps straight to
                    // LEFT, CENTER or RIGHT.
                    text.setTextAlign(gravities[segment]);
                }
            });
            controlsLayout.addView(align);
        } else if (editFor == 49) {
            titleView.setText(R.string.text_option_texture);
            // A text with no texture gets an empty ImageSource, so the selector always has a
            // source object to show.
            final TextureSelectorView texture = new TextureSelectorView(context, false,
                    text.textureSource != null ? text.textureSource : new ImageSource(""), text.textureKeepRatio,
                    text.textureSize, new TextureSelectorView.TextureSelectorListener() {
                @Override
                public void onSizeSelected(int textureSize) {
                    text.setTextureScale(textureSize, text.textureKeepRatio);
                }

                @Override
                public void onMaintainRatioChanged(boolean maintainRatio) {
                    text.setTextureScale(text.textureSize, maintainRatio);
                }
            });
            texture.setNewTextureOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity handles the gallery result for request code 19.
                    activity.pickGalleryImage(19);
                }
            });
            texture.setDeleteTextureOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The texture is removed from the text first, then the selector's preview is
                    // reset to an empty source.
                    text.applySource(null, 0, null, false, false);
                    texture.setImagePath(new ImageSource(""));
                }
            });
            controlsLayout.addView(texture);
        } else if (editFor == -16) {
            titleView.setText(R.string.text_option_mask);
            // Loads this text's curves into the shared bezier view so they can be edited on the
            // canvas.
            activity.beziersView.loadLayers(text, null);
            // The toggle starts on and has no listener; its state is only read when Done runs.
            ToggleRow masked = new ToggleRow(context, true, null);
            masked.setToggleLabel(getString(R.string.text_option_mask_on));
            final ToggleRow maskToggle = masked;
            controlsLayout.addView(masked);
            doneAction = new Runnable() {
                @Override
                public void run() {
                    // On, the edited curves become the text's mask; off, null is passed and the
                    // text gets no mask.
                    text.setBezierMask(maskToggle.getState() ? activity.beziersView.saveState(false) : null);
                }
            };
        }
    }

    /** A change made by a text panel control. */
    public interface TextSliderAction {
        void apply(int value);
    }

    /** A labelled slider (unitKind as ValueRow's) whose moves go to action. */
    public SliderView addTextSlider(int label, int min, int max, int value, int unitKind, final TextSliderAction action) {
        // unitKind only affects how the row shows the number.
        final ValueRow row = new ValueRow(controlsLayout.getContext(), getString(label), true, value, unitKind);
        SliderView slider = new SliderView(controlsLayout.getContext(), min, max, value);
        slider.setNotifyValueChange(new TattooDiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(TattooDiscreteSeekBar seekBar, int progress, boolean fromUser) {
                // The row follows every report, but the text changes only on user moves, so a
                // value set from code does not alter the text.
                row.setValue(progress);
                if (fromUser) {
                    action.apply(progress);
                }
            }
        });
        controlsLayout.addView(row);
        controlsLayout.addView(slider);
        return slider;
    }

    /** A solid colour chooser whose picks go to action. */
    public void addTextColor(int color, final TextSliderAction action) {
        // Always a solid chooser (fill type 1, no gradient).
        AppConstants chooser = new AppConstants(controlsLayout.getContext(), false, 1, color, null);
        chooser.setOnColorChangeListener(new AppConstants.ColorChangeListener() {
            @Override
            public void onColorChanged(int fillType, int picked, GradientDialog.Gradient gradient) {
                // Only the picked colour reaches the action; fill type and gradient are dropped.
                action.apply(picked);
            }
        });
        controlsLayout.addView(chooser);
    }

    /** The last five gradients saved in the gradient maker; a tap fills the text with one. */
    public void addRecentGradients(final TextLayer text, final AppConstants fill) {
        // The saved gradients are one preference string; an empty default means nothing has been
        // saved yet.
        String saved = PreferenceManager.getDefaultSharedPreferences(controlsLayout.getContext())
                .getString("last_gradients", "");
        LinearLayout row = new LinearLayout(controlsLayout.getContext());
        row.setGravity(Gravity.CENTER);
        // TextUtils.split returns an empty array for empty input, so with no saved gradients the
        // row is added with no swatches.
        for (final String serialized : TextUtils.split(saved, "\u201a\u2017\u201a")) {
            final GradientDialog.Gradient gradient = new GradientDialog.Gradient(serialized);
            ColorSwatch swatch = new ColorSwatch(controlsLayout.getContext(), 2, 0, gradient, true);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fill type 2 applies the gradient and keeps the text's solid colour
                    // unchanged.
                    text.setFill(2, text.textColor, gradient);
                    // The chooser is then set from the text's own gradient field, so it shows what
                    // the text now holds.
                    fill.setColorState(2, text.textColor, text.gradient);
                }
            });
            // Each swatch is a 40dp square.
            row.addView(swatch, new LinearLayout.LayoutParams(dpToPx(40), dpToPx(40)));
        }
        controlsLayout.addView(row);
    }

    /** The image and shape panels. */
    public void populateShapeControls(int editFor) {
        // The canvas tools are handled first and do not need a selected shape.
        if (editFor == -60 || editFor == -82 || editFor == -84 || editFor == -30) {
            populateShapeEditor(editFor);
            return;
        }
        final ImageShapeView shape = getActiveShape();
        // Without a selected shape, or for an id that has no shape panel, nothing is added.
        if (shape == null || !isShapePanel(editFor)) {
            return;
        }
        // Cancel puts back the state the shape had when the panel opened.
        final Bundle opened = shape.saveState();
        cancelAction = new Runnable() {
            @Override
            public void run() {
                shape.restoreState(opened, false);
            }
        };
        // Working copy of the panel's values. Controls write into it through store and a push
        // runnable hands the whole set to the shape. Six slots fit the largest set, emboss.
        final int[] v = new int[6];
        if (editFor == 38) {
            // Goes through applyShapeOpacity, which updates the row and then the active shape.
            shapeSlider(R.string.controls_opacity, 0, 100, shape.getShapeOpacity(), new RowValue() {
                public void apply(ValueRow row, int value) { applyShapeOpacity(row, value); }
            });
        } else if (editFor == 25) {
            shapeToggle(R.string.shape_flip_h, shape.flipHorizontal, new ShapeValue() {
                // Toggles hand 1 or 0, so value != 0 turns them back into booleans.
                public void apply(int value) { shape.setFlipHor(value != 0); }
            });
            shapeToggle(R.string.shape_flip_v, shape.flipVertical, new ShapeValue() {
                public void apply(int value) { shape.setFlipVer(value != 0); }
            });
        } else if (editFor == 27) {
            v[0] = shape.getStrokeEnabled() ? 1 : 0; v[1] = shape.getStrokeRadius(); v[2] = shape.getStrokeColor();
            // For example, moving the width slider to 12 stores v[1] = 12, then push calls
            // setStroke with the current enabled flag, 12 and the current colour.
            final Runnable push = new Runnable() { public void run() { shape.setStroke(v[0] != 0, v[1], v[2]); } };
            shapeToggle(R.string.shape_stroke, v[0] != 0, store(v, 0, push));
            shapeSlider(R.string.option_label_stroke_width, 0, 50, v[1], store(v, 1, push));
            shapeColor(v[2], store(v, 2, push));
        } else if (editFor == 46 || editFor == 63) {
            // 46 and 63 share one set of controls; inner picks between the inner-shadow and
            // outer-shadow getters and setters.
            final boolean inner = editFor == 63;
            v[0] = (inner ? shape.getInnerShadowEnabled() : shape.getShadowEnabled()) ? 1 : 0;
            // The outer shadow radius is cast to int for the slider.
            v[1] = inner ? shape.innerShadowRadius : (int) shape.shadowRadius;
            v[2] = inner ? shape.innerShadowDx : shape.shadowDx;
            v[3] = inner ? shape.innerShadowDy : shape.shadowDy;
            v[4] = inner ? shape.getInnerShadowColor() : shape.getShadowColor();
            final Runnable push = new Runnable() {
                public void run() {
                    if (inner) shape.setInnerShadow(v[0] != 0, v[1], v[2], v[3], v[4]);
                    else shape.setShadow(v[0] != 0, v[1], v[2], v[3], v[4]);
                }
            };
            shapeToggle(inner ? R.string.shape_inner_shadow : R.string.shape_shadow, v[0] != 0, store(v, 0, push));
            shapeSlider(R.string.shape_label_blur, 0, 50, v[1], store(v, 1, push));
            shapeSlider(R.string.shape_label_offset_x, -50, 50, v[2], store(v, 2, push));
            shapeSlider(R.string.shape_label_offset_y, -50, 50, v[3], store(v, 3, push));
            shapeColor(v[4], store(v, 4, push));
        } else if (editFor == 61) {
            v[0] = shape.colorOverlayEnabled ? 1 : 0; v[1] = shape.getColorOverlayColor();
            // One-element arrays, because the anonymous listener below must change these values
            // and Java lets inner classes capture only final variables.
            final GradientDialog.Gradient[] gradient = {shape.getColorOverlayGradient()};
            final int[] fill = {shape.getColorOverlayFillType()};
            final Runnable push = new Runnable() {
                public void run() { shape.setColorOverlay(v[0] != 0, fill[0], v[1], gradient[0]); }
            };
            shapeToggle(R.string.shape_overlay, v[0] != 0, store(v, 0, push));
            // Gradient allowed, starting from the overlay's current fill type, colour and
            // gradient.
            final AppConstants colors = new AppConstants(getContext(), true, fill[0], v[1], gradient[0]);
            colors.setOnColorChangeListener(new AppConstants.ColorChangeListener() {
                @Override
                public void onColorChanged(int kind, int color, GradientDialog.Gradient g) {
                    // All three values are updated before push, so setColorOverlay gets the new
                    // kind, colour and gradient together, plus the toggle's state from v[0].
                    fill[0] = kind; v[1] = color; gradient[0] = g;
                    push.run();
                }
            });
            controlsLayout.addView(colors);
        } else if (editFor == 62) {
            v[0] = shape.isEmbossEnabled() ? 1 : 0; v[1] = shape.getEmbossLightAngle(); v[2] = shape.getEmbossIntensity();
            v[3] = shape.getEmbossAmbient(); v[4] = shape.getEmbossHardness(); v[5] = shape.getEmbossBevel();
            // setEmboss receives all six values on every change: the toggle, light angle,
            // intensity, ambient, hardness and bevel.
            final Runnable push = new Runnable() { public void run() { shape.setEmboss(v[0] != 0, v[1], v[2], v[3], v[4], v[5]); } };
            shapeToggle(R.string.shape_emboss, v[0] != 0, store(v, 0, push));
            // The light angle uses the rotate label and runs over a full circle, 0 to 360.
            shapeSlider(R.string.controls_rotate, 0, 360, v[1], store(v, 1, push));
            shapeSlider(R.string.shape_label_intensity, 0, 100, v[2], store(v, 2, push));
            shapeSlider(R.string.shape_label_ambient, 0, 100, v[3], store(v, 3, push));
            shapeSlider(R.string.shape_label_hardness, 0, 100, v[4], store(v, 4, push));
            shapeSlider(R.string.shape_label_bevel, 0, 100, v[5], store(v, 5, push));
        } else if (editFor == 36) {
            v[0] = shape.getThreeDDepth(); v[1] = shape.getThreeDDepthDarken();
            final Runnable push = new Runnable() {
                // Quality and stroke inclusion are read from the shape at each push, so only depth
                // and darkening change here.
                public void run() { shape.setThreeDDepth(v[0], v[1], shape.getThreeDQuality(), shape.threeDStrokeInclude); }
            };
            shapeSlider(R.string.shape_label_depth, 0, 50, v[0], store(v, 0, push));
            shapeSlider(R.string.shape_label_darken, 0, 100, v[1], store(v, 1, push));
        } else if (editFor == 57) {
            // Hue, saturation, brightness, contrast: the apply* helpers push all four bars.
            final ValueRow[] rows = new ValueRow[4];
            final SliderView[] bars = new SliderView[4];
            int[] labels = {R.string.shape_label_hue, R.string.shape_label_saturation, R.string.shape_label_brightness, R.string.shape_label_contrast};
            int[] values = {shape.getHue(), shape.getSaturation(), shape.getBrightness(), shape.getContrast()};
            for (int i = 0; i < 4; i++) {
                rows[i] = new ValueRow(getContext(), getString(labels[i]), false, values[i], 0);
                // Bar 0 (hue) runs from -180 to 180; the other three run from -100 to 100.
                bars[i] = new SliderView(getContext(), i == 0 ? -180 : -100, i == 0 ? 180 : 100, values[i]);
                controlsLayout.addView(rows[i]);
                controlsLayout.addView(bars[i]);
            }
            // The listeners read the rows and bars arrays when they fire, so each one sees all
            // four bars.
            for (int i = 0; i < 4; i++) {
                final int index = i;
                bars[i].setNotifyValueChange(new TattooDiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(TattooDiscreteSeekBar seekBar, int value, boolean fromUser) {
                        // Each index goes to a different helper, but all four push the same four
                        // bar values; the index only decides which row shows the new number.
                        if (index == 0) applyGradientTop(rows[0], bars[0], bars[1], bars[2], bars[3], value);
                        else if (index == 1) applyGradientBottom(rows[1], bars[0], bars[1], bars[2], bars[3], value);
                        else if (index == 2) applyGradientLeft(rows[2], bars[0], bars[1], bars[2], bars[3], value);
                        else applyGradientRight(rows[3], bars[0], bars[1], bars[2], bars[3], value);
                    }
                });
            }
        } else if (editFor == 85) {
            // Built from the shape's texture source, keep-aspect flag and scale; size changes and
            // aspect changes go to separate setters.
            controlsLayout.addView(new TextureSelectorView(getContext(), false, shape.getTextureSrc(),
                    shape.textureMaintainAspect, shape.getTextureScale(), new TextureSelectorView.TextureSelectorListener() {
                @Override
                public void onSizeSelected(int textureSize) { shape.setTextureScale(textureSize); }
                @Override
                public void onMaintainRatioChanged(boolean maintainRatio) { shape.setTextureMaintainAspect(maintainRatio); }
            }));
            // The selector was added inline above, so it is taken back as the last child to attach
            // the button handlers.
            TextureSelectorView selector = (TextureSelectorView) controlsLayout.getChildAt(controlsLayout.getChildCount() - 1);
            selector.setNewTextureOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) { activity.pickGalleryImage(45); }
            });
            selector.setDeleteTextureOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resets the texture to an empty source with a full 0–100 area, then closes
                    // the panel.
                    shape.setTextureParams(new ImageSource(), 0, new RectF(0, 0, 100, 100), false, false);
                    activity.closeOptionPanel();
                }
            });
        } else if (editFor == 52) {
            // The remove-colour panel builds its own layout; see populateRemoveColor.
            populateRemoveColor(shape);
        } else if (editFor == -88) {
            // Bezier clip mask: the curves are drawn over the shape; Done keeps them (relative to
            // the shape's box, "BcR2") and clears the inside or the outside of them.
            final BezierView bezier = activity.beziersView;
            // The shape is recorded before its curves are loaded, so undo returns to the state
            // before the mask edit.
            activity.recordShapeHistory(shape);
            // Loads the shape's own curves (no text layer) into the shared bezier view.
            bezier.loadLayers(null, shape);
            final BezierToolsPanel tools = new BezierToolsPanel(getContext(), bezier, true);
            bindBezierPanel(bezier, tools);
            controlsLayout.addView(tools);
            // This toggle decides whether the inside or the outside of the curves is cleared, and
            // it applies at once.
            shapeToggle(R.string.shape_mask_inside, shape.bezierMaskIn, new ShapeValue() {
                public void apply(int value) { shape.setBezierMaskIn(value != 0); }
            });
            doneAction = new Runnable() {
                @Override
                public void run() {
                    Bundle data = bezier.saveState(false);
                    // With no curves to save, Done leaves the mask unchanged.
                    if (data == null) return;
                    // The shape's bounds are stored with the curves under "BcR2", so the mask can
                    // be placed relative to the shape's box.
                    data.putStringArrayList("BcR2", GraphicsUtils.rectToStringList(shape.getBoundsRect()));
                    shape.setBezierMaskBundle(data);
                    shape.setBezierMaskEnabled(true);
                    // The mask is turned on and then redrawn from the saved curves.
                    bezier.updateMask();
                }
            };
        } else if (editFor == -83) {
            final PerspectiveView perspective = activity.shapePerspectiveEditor;
            perspective.setComponentReference(shape);
            // The editor gets the four stored corners and the shape's box, built from its position
            // and size; for example, x 10, y 20, size 100 by 50 gives (10, 20, 110, 70).
            perspective.setBoundsAndCorners(shape.perspectiveCorner1, shape.perspectiveCorner2, shape.perspectiveCorner3,
                    shape.perspectiveCorner4, new RectF(shape.getX(), shape.getY(),
                            shape.getX() + shape.shapeWidth, shape.getY() + shape.shapeHeight));
            perspective.setPerspectiveToolInterface(new PerspectiveView.PerspectiveListener() {
                @Override
                public void onCornersChanged(PointF tl, PointF tr, PointF br, PointF bl) {
                    // Any corner drag turns perspective on before the new corners are applied, so
                    // a shape without perspective starts using it at the first change.
                    shape.setPerspectiveEnabled(true);
                    shape.setPerspectiveCorners(tl, tr, br, bl);
                }
            });
            // The perspective editor is shown over the canvas for as long as the panel is open.
            perspective.setVisibility(View.VISIBLE);
        }
    }

    /** The shape action ids with a panel built here. */
    private static boolean isShapePanel(int editFor) {
        // -83 and -88 are listed so that they also need a selected shape and get the cancel
        // snapshot.
        return editFor == 38 || editFor == 25 || editFor == 27 || editFor == 46 || editFor == 63 || editFor == 61
                || editFor == 62 || editFor == 36 || editFor == 57 || editFor == 85 || editFor == 52 || editFor == -83
                || editFor == -88;
    }

    /** One value a control hands to the shape. */
    interface ShapeValue {
        void apply(int value);
    }

    /**
     * Returns a control target that writes its value into one slot of the shared array and then
     * runs push, so one setter call always carries every slot.
     */
    private static ShapeValue store(final int[] values, final int index, final Runnable push) {
        return new ShapeValue() {
            public void apply(int value) {
                values[index] = value;
                push.run();
            }
        };
    }

    /** A slider whose value goes through one of the apply* helpers, which also update the row. */
    interface RowValue {
        void apply(ValueRow row, int value);
    }

    /**
     * Adapts a ShapeValue into a RowValue: the row shows the progress, then the value goes to
     * target.
     */
    private void shapeSlider(int label, int min, int max, int value, final ShapeValue target) {
        shapeSlider(label, min, max, value, new RowValue() {
            public void apply(ValueRow row, int progress) {
                row.setValue(progress);
                target.apply(progress);
            }
        });
    }

    /**
     * Unlike addTextSlider, fromUser is not checked, so every progress report, including one
     * caused from code, reaches target.
     */
    private void shapeSlider(int label, int min, int max, int value, final RowValue target) {
        final ValueRow row = new ValueRow(getContext(), getString(label), false, value, 0);
        SliderView slider = new SliderView(getContext(), min, max, value);
        slider.setNotifyValueChange(new TattooDiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(TattooDiscreteSeekBar seekBar, int progress, boolean fromUser) {
                target.apply(row, progress);
            }
        });
        controlsLayout.addView(row);
        controlsLayout.addView(slider);
    }

    private void shapeToggle(int label, boolean on, final ShapeValue target) {
        // The checked state is handed on as 1 or 0, the form store and the ShapeValue targets
        // expect.
        ToggleRow toggle = new ToggleRow(getContext(), on, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                target.apply(checked ? 1 : 0);
            }
        });
        toggle.setToggleLabel(getString(label));
        controlsLayout.addView(toggle);
    }

    private void shapeColor(int color, final ShapeValue target) {
        // The swatch is only a preview; tapping it opens the picker, starting from the colour it
        // shows.
        final ColorSwatch swatch = new ColorSwatch(getContext(), 1, color, null, false);
        swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ColorPickerDialog2(getContext(), swatch.getDisplayColor(), new ColorPickerDialog2.ColorSelectedListener() {
                    @Override
                    public void onColorSelected(int picked) {
                        // The swatch shows the pick before the target receives it.
                        swatch.setDisplayColor(picked);
                        target.apply(picked);
                    }
                }).show();
            }
        });
        // 48dp square.
        controlsLayout.addView(swatch, new LinearLayout.LayoutParams(dpToPx(48), dpToPx(48)));
    }

    /** Remove colour: on/off, edge blur and the colour list (RemoveColorTools through EditorBridge). */
    private void populateRemoveColor(final ImageShapeView shape) {
        // The bridge links the tools to this panel's views and to the shape's colour list.
        final EditorBridge bridge = new EditorBridge(this);
        LinearLayout primary = new LinearLayout(getContext());
        primary.setOrientation(LinearLayout.VERTICAL);
        controlsLayout.addView(primary);
        LinearLayout pick = new LinearLayout(getContext());
        // The pick panel starts hidden and holds the button that confirms a colour picked on the
        // shape.
        pick.setVisibility(View.GONE);
        controlsLayout.addView(pick);
        bridge.primaryPanel = primary;
        // A plain View that is never added to a layout, so the bridge has a non-null secondary
        // panel.
        bridge.secondaryPanel = new View(getContext());
        bridge.pickPanel = pick;
        // The bridge edits the shape's own list, so changes reach the shape without copying back.
        bridge.colors = shape.removeColorPairs;
        LinearLayout saved = controlsLayout;
        // controlsLayout is swapped for primary so that shapeToggle and shapeSlider, which add to
        // controlsLayout, put their rows into primary.
        controlsLayout = primary;
        shapeToggle(R.string.shape_remove_color, shape.removeColorEnabled, new ShapeValue() {
            public void apply(int value) { shape.setRemoveColorEnabled(value != 0); }
        });
        shapeSlider(R.string.shape_label_blur, 0, 20, shape.getRemoveColorBlur(), new ShapeValue() {
            public void apply(int value) { shape.setRemoveColorBlur(value); }
        });
        // Starts with the colour of the first entry, so the shape's list must hold at least one
        // entry.
        final RemoveColorTools tools = new RemoveColorTools(getContext(), shape.removeColorPairs.get(0).color);
        bridge.removeTools = tools;
        tools.setListener(bridge);
        // The swatch's colour (picked in ColorPickerDialog2, or from the background) becomes the
        // current entry's colour.
        tools.colorView.setOnColorNotifyChange(new ColorSwatch.ColorNotifyListener() {
            @Override
            public void onColorChanged(int color) {
                // The index is checked against the list, so a selection beyond its end changes
                // nothing.
                if (tools.getCurrIndex() < bridge.colors.size()) {
                    bridge.colors.get(tools.getCurrIndex()).color = color;
                    // markDirty lets the shape redraw with the changed colour.
                    shape.markDirty();
                }
            }
        });
        primary.addView(tools);
        // Restored before the rest of the panel is built; any later add goes to the real layout
        // again.
        controlsLayout = saved;
        // Picking on the shape: the picker's colour goes to the current entry when the user
        // confirms.
        Button usePicked = new Button(getContext());
        usePicked.setText(android.R.string.ok);
        usePicked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked colour is shown on the tools' swatch, the picker is reset, and the
                // primary panel replaces the pick panel.
                tools.colorView.setDisplayColor(activity.colorPicker.pickedColor);
                activity.colorPicker.reset();
                bridge.pickPanel.setVisibility(View.GONE);
                bridge.primaryPanel.setVisibility(View.VISIBLE);
            }
        });
        pick.addView(usePicked);
    }

    /**
     * The canvas tools that draw a new layer or redraw a shape's own: geometric shape (-60),
     * bezier (-82), arrow (-84) and freehand drawing (-30). Done renders the tool into the layer.
     */
    private void populateShapeEditor(final int editFor) {
        // The tools live on the activity and are reused from one panel to the next.
        final TattooMainActivity a = activity;
        if (editFor == -60) {
            final ShapeEditView editor = a.editedText;
            // The shape editor restores its previous state before its controls read from it.
            editor.restoreState();
            // Starts on the editor's current shape type, or on rect when it has no shape yet.
            final ButtonView shapeButton = new ButtonView(getContext(),
                    editor.shape != null ? editor.shape.type : ShapePath.ShapeType.rect);
            controlsLayout.addView(shapeButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(48)));
            // The slider works in percent of 255. For example, fillAlpha 128 gives 128 * 100 / 255
            // = 50.19, shown as 50.
            shapeSlider(R.string.controls_opacity, 0, 100, (int) (editor.fillAlpha * 100 / 255f), new RowValue() {
                public void apply(ValueRow row, int value) { applyOpacity(row, value); }
            });
            shapeSlider(R.string.shape_label_corner, 0, 100, editor.shape != null ? editor.shape.roundness : 0, new RowValue() {
                public void apply(ValueRow row, int value) { applyBorderRadius(row, value); }
            });
            // The corner row and its slider, shown for the rect shape only.
            final LinearLayout rectOptions = (LinearLayout) controlsLayout.getChildAt(controlsLayout.getChildCount() - 2);
            // shapeSlider adds a row and then a slider, so the two last children are the corner
            // row and its slider.
            final SliderView rectSlider = (SliderView) controlsLayout.getChildAt(controlsLayout.getChildCount() - 1);
            rectOptions.setVisibility(shapeButton.shapeModel.type == ShapePath.ShapeType.rect ? View.VISIBLE : View.GONE);
            rectSlider.setVisibility(rectOptions.getVisibility());
            shapeButton.setChangeListener(new ButtonView.ChangeListener() {
                @Override
                public void onShapeChanged(ShapePath.ShapeType type) {
                    // The third argument is true when the editor has no bounds yet.
                    editor.setShapeType(type, false, editor.bounds == null);
                    // Rectangle options are only shown for the rect shape
                    rectOptions.setVisibility(type == ShapePath.ShapeType.rect ? View.VISIBLE : View.GONE);
                    rectSlider.setVisibility(rectOptions.getVisibility());
                    // The corner value returns to 0 whenever the shape type changes.
                    rectSlider.setBarValue(0);
                    editor.invalidate();
                }
            });
            shapeColor(editor.style.opacity, new ShapeValue() {
                public void apply(int value) { editor.setFillColor(value); }
            });
            shapeSlider(R.string.option_label_stroke_width, 0, 50, editor.style.hardness, new RowValue() {
                public void apply(ValueRow row, int value) { applyStrokeWidth(row, value); }
            });
            shapeSlider(R.string.controls_opacity, 0, 100, (int) (editor.strokeAlpha * 100 / 255f), new RowValue() {
                public void apply(ValueRow row, int value) { applyStrokeAlpha(row, value); }
            });
            shapeColor(editor.style.shadowY, new ShapeValue() {
                public void apply(int value) { editor.setStroke_colorFill(value); }
            });
            shapeSlider(R.string.shape_label_blur, 0, 25, editor.blurRadius, new RowValue() {
                public void apply(ValueRow row, int value) { applyStrokeBlur(row, value); }
            });
            doneAction = new Runnable() {
                @Override
                public void run() {
                    // Without bounds nothing has been drawn, so Done adds no layer.
                    if (editor.bounds == null) return;
                    // The rendering flag is on only while placeRendered draws the editor into a
                    // bitmap, and is cleared straight after.
                    editor.setIsRendering(true);
                    // Type 5; only the editor's bounding box is kept. When the editor has a host
                    // layer, that layer gets the image instead of a new one being added.
                    ImageShapeView layer = placeRendered(5, editor, editor.getBoundingBox(), editor.host);
                    editor.setIsRendering(false);
                    // The editor's state is stored on the layer so the shape can be edited again
                    // later.
                    if (layer != null) layer.setShapeData(editor.saveState());
                }
            };
        } else if (editFor == -82) {
            final BezierView editor = a.beziersView;
            // The curve editor's state is restored later rather than at once.
            editor.restoreLater();
            BezierToolsPanel panel = new BezierToolsPanel(getContext(), editor, false);
            bindBezierPanel(editor, panel);
            controlsLayout.addView(panel);
            doneAction = new Runnable() {
                @Override
                public void run() {
                    // saveState(true) here, while the mask panels use false. A null result means
                    // nothing to place.
                    Bundle data = editor.saveState(true);
                    if (data == null) return;
                    // "BcR2" holds the whole container here, because the curves are drawn over the
                    // full canvas rather than inside one shape.
                    data.putStringArrayList("BcR2", GraphicsUtils.rectToStringList(new RectF(0, 0,
                            TattooMainActivity.canvasInfo.getContainerWidth(), TattooMainActivity.canvasInfo.getContainerHeight())));
                    // Type 4, whole view, replacing savedHost when there is one.
                    ImageShapeView layer = placeRendered(4, editor, null, editor.savedHost);
                    if (layer != null) layer.setBezierShapeData(data);
                }
            };
        } else if (editFor == -84) {
            final ArrowView editor = a.shapeEditor;
            // One head selector per end; the arrow tells them its heads when attached.
            final ArrowView.ArrowHeadBase[] heads = ArrowView.getArrowInstances();
            final TattooSegmentedSelector[] ends =
                    new TattooSegmentedSelector[2];
            for (int i = 0; i < 2; i++) {
                // Selector 0 sets the start head, selector 1 the end head.
                final boolean start = i == 0;
                ends[i] = new TattooSegmentedSelector(getContext());
                ends[i].addPathIcons(heads);
                ends[i].setListener(new TattooSegmentedSelector.OnSegmentSelectedListener() {
                    @Override
                    public void onSegmentSelected(int index) {
                        if (start) editor.setStartArrowHead(heads[index]);
                        else editor.setEndArrowHead(heads[index]);
                    }
                });
                controlsLayout.addView(ends[i]);
            }
            // The arrow reports the heads it holds, and each report selects the matching segment,
            // so both selectors show the arrow's heads.
            editor.attach(new ArrowView.ArrowListener() {
                public void setStartArrowHead(ArrowView.ArrowHeadBase head) { ends[0].setSelected(editor.indexOfArrow(head)); }
                public void setEndArrowHead(ArrowView.ArrowHeadBase head) { ends[1].setSelected(editor.indexOfArrow(head)); }
            });
            editor.setVisibility(View.VISIBLE);
            // The width slider starts at 3dp converted to pixels.
            shapeSlider(R.string.option_label_stroke_width, 1, 50, GraphicsUtils.dpToPxInt(3), new ShapeValue() {
                public void apply(int value) { editor.setStrokeWidth(value); }
            });
            shapeSlider(R.string.shape_label_arrow_size, 1, 200, (int) editor.arrowSize, new ShapeValue() {
                public void apply(int value) { editor.setArrowSize(value); }
            });
            // Opacity here runs from 0 to 255, not in percent.
            shapeSlider(R.string.controls_opacity, 0, 255, editor.fillOpacity, new ShapeValue() {
                public void apply(int value) { editor.setFillOpacity(value); }
            });
            doneAction = new Runnable() {
                @Override
                public void run() {
                    // Type 6, with the arrow's state stored on the resulting layer.
                    ImageShapeView layer = placeRendered(6, editor, null, editor.savedState);
                    if (layer != null) layer.setArrowData(editor.saveState());
                }
            };
        } else {
            // The remaining id, -30: freehand drawing.
            final DrawingView editor = a.blurEditor;
            editor.setVisibility(View.VISIBLE);
            shapeToggle(R.string.shape_draw_eraser, editor.penType == DrawingView.PenType.eraser, new ShapeValue() {
                public void apply(int value) {
                    // On means eraser; off returns to the default pen.
                    editor.setCurrPenType(value != 0 ? DrawingView.PenType.eraser : DrawingView.PenType.default_pen);
                }
            });
            shapeSlider(R.string.option_label_stroke_width, 1, 60, editor.currStrokeWidth, new ShapeValue() {
                public void apply(int value) { editor.setCurrStrokeWidth(value); }
            });
            shapeColor(editor.currColor, new ShapeValue() {
                public void apply(int value) { editor.setCurrColor(value); }
            });
            doneAction = new Runnable() {
                @Override
                public void run() {
                    // Type 3, whole view, always as a new layer; with no strokes, Done adds
                    // nothing.
                    if (!editor.strokes.isEmpty()) placeRendered(3, editor, null, null);
                }
            };
        }
    }

    /** The curve view tells the tools panel its selection, node state and mode. */
    private static void bindBezierPanel(final BezierView bezier, final BezierToolsPanel tools) {
        bezier.setListener(new BezierView.BezierListener() {
            @Override
            public void onSelectionChanged(int index) {
                // A change of selected curve refreshes the panel for that curve.
                tools.updateForIndex(index, bezier.beziers);
            }

            @Override
            public void onNodeStateChanged(int count, boolean tailSelected, boolean isClosed, boolean moveMode) {
                // The last flag tells the panel whether a text layer is loaded in the curve view.
                tools.updateButtonVisibility(count, tailSelected, isClosed, bezier.textLayer != null);
            }

            @Override
            public void onModeChanged(BezierView.Mode mode) {
                tools.setMode(mode);
            }
        });
    }

    /**
     * Draws the tool's view into a PNG and shows it as a layer: the tool's shape gets the new image
     * (its old state recorded for undo), or a new selected layer is added. box = part of the view
     * to keep (null = all of it).
     */
    private ImageShapeView placeRendered(int shapeType, View editor, Rect box, ImageShapeView host) {
        // The whole view is drawn and then cropped to box.
        int width = editor.getWidth(), height = editor.getHeight();
        if (box == null) box = new Rect(0, 0, width, height);
        // intersect clips box to the view; for example, a view of 1000 by 800 and a box of (900,
        // 700, 1200, 900) leave (900, 700, 1000, 800), a 100 by 100 crop. A view of zero size, or
        // a box outside the view, gives null and places nothing.
        if (width <= 0 || height <= 0 || !box.intersect(0, 0, width, height)) return null;
        Bitmap full = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        editor.draw(new Canvas(full));
        Bitmap part = Bitmap.createBitmap(full, box.left, box.top, box.width(), box.height());
        // nanoTime in the name gives each render its own cache file.
        File file = GraphicsUtils.getCacheFile(getContext(), "shape" + System.nanoTime() + ".png");
        // If saving fails, null is returned and no layer is changed or added.
        if (!GraphicsUtils.saveBitmap(part, file, 1)) return null;
        ImageSource source = new ImageSource(file.getPath());
        if (host != null) {
            // The host's state is recorded before its image is replaced, so undo can bring back
            // the old image.
            activity.recordShapeHistory(host);
            host.replaceImage(shapeType, source, true, box.width(), box.height());
            // The layer moves to the crop's top-left corner, so the image stays where it was
            // drawn.
            host.setX(box.left);
            host.setY(box.top);
            return host;
        }
        // Without a host, a new layer of the crop's size is added at the crop's position.
        return activity.canvasView.addImage(shapeType, source, true, box.left, box.top, box.width(), box.height());
    }

    /**
     * The background and effects panels: 33 colour and 43 gradient fill, 40 vignette, 41 noise,
     * 42 stripes, 53 brightness, 54 contrast, 55 saturation and 56 hue. The background was
     * recorded in history when the option was tapped; cancel puts back the state the panel opened
     * with.
     */
    public void populateBackgroundControls(int editFor) {
        // 53 to 56 are taken as one range; any other id leaves this builder at once.
        if (editFor != 33 && editFor != 43 && editFor != 40 && editFor != 41 && editFor != 42
                && (editFor < 53 || editFor > 56)) {
            return;
        }
        final TattooMainActivity main = activity;
        final Bundle opened = new Bundle();
        // The background state is saved into a local bundle, which cancelAction restores.
        main.saveBackgroundState(opened);
        cancelAction = new Runnable() {
            @Override
            public void run() {
                main.restoreBackgroundState(opened);
                // updateCanvas(true) redraws the canvas after the restore.
                main.updateCanvas(true);
            }
        };
        Context context = getContext();
        if (editFor == 33 || editFor == 43) {
            addFillControls(main, editFor == 43);
        } else if (editFor == 40) {
            titleView.setText(R.string.option_fx_vignette);
            final VignetteEffect vignette = main.vignetteEffect;
            // The vignette's visibility toggle comes first, then its colour and alpha.
            addEffectToggle(vignette);
            AppConstants color = new AppConstants(context, false, 1,
                    vignette.getVignetteColor(), null);
            color.setOnColorChangeListener(new AppConstants.ColorChangeListener() {
                @Override
                public void onColorChanged(int fillType, int picked, GradientDialog.Gradient gradient) {
                    // Only the colour is set; its alpha is set separately by the slider below.
                    vignette.setVignetteColor(picked);
                }
            });
            controlsLayout.addView(color);
            addBackgroundSlider(getString(R.string.effect_opacity), 0, 255, vignette.getVignetteColorAlpha(), new ValueSetter() {
                @Override
                public void set(int value) {
                    vignette.setVignetteAlpha(value);
                }
            });
        } else if (editFor == 41 || editFor == 42) {
            titleView.setText(editFor == 41 ? R.string.option_fx_noise : R.string.option_fx_stripes);
            final TattooNoiseBg noise = main.noiseEffect;
            final TattooStripesBg stripes = main.stripesEffect;
            // Noise and stripes share one set of controls; editFor picks the effect view to toggle
            // and which setter each slider calls.
            addEffectToggle(editFor == 41 ? noise : stripes);
            addBackgroundSlider(getString(R.string.effect_opacity), 0, 255,
                    editFor == 41 ? noise.getEffectAlpha() : stripes.getEffectAlpha(), new ValueSetter() {
                @Override
                public void set(int value) {
                    if (editFor == 41) {
                        noise.setEffectAlpha(value);
                    } else {
                        stripes.setEffectAlpha(value);
                    }
                }
            });
            // The repeat count runs from 1 to 40.
            addBackgroundSlider(getString(R.string.effect_repeat), 1, 40,
                    editFor == 41 ? noise.getNumberToRepeat() : stripes.getNumberToRepeat(), new ValueSetter() {
                @Override
                public void set(int value) {
                    if (editFor == 41) {
                        noise.setNumberToRepeat(value);
                    } else {
                        stripes.setNumberToRepeat(value);
                    }
                }
            });
        } else {
            // 53 brightness, 54 contrast and 55 saturation run from -100 to 100, 56 hue from -180
            // to 180 degrees; 0 leaves the background unchanged.
            final TattooBackgroundImageHolder holder = main.backgroundHolder;
            int[] labels = {R.string.option_fx_brightness, R.string.option_fx_contrast, R.string.option_fx_saturation,
                    R.string.option_fx_hue};
            // Indexed by editFor - 53: 53 gives 0 (brightness), 56 gives 3 (hue).
            int[] values = {holder.getBrightness(), holder.getContrast(), holder.getSaturation(), holder.getHue()};
            titleView.setText(labels[editFor - 53]);
            // Hue gets ±180, the other three ±100.
            int range = editFor == 56 ? 180 : 100;
            final SliderView slider = addBackgroundSlider(getString(labels[editFor - 53]), -range, range,
                    values[editFor - 53], new ValueSetter() {
                @Override
                public void set(int value) {
                    if (editFor == 53) {
                        holder.setBrightness(value);
                    } else if (editFor == 54) {
                        holder.setContrast(value);
                    } else if (editFor == 55) {
                        holder.setSaturation(value);
                    } else {
                        holder.setHue(value);
                    }
                }
            });
            // Only this group shows the clear button; it moves the slider back to 0.
            setClearButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slider.setValueFromUser(0);
                }
            });
        }
    }

    /** Receives a slider's value. */
    public interface ValueSetter {
        void set(int value);
    }

    /**
     * The colour (or, with gradient, the gradient) fill of the background. The gradient panel also
     * offers the last gradients saved in the gradient maker.
     */
    private void addFillControls(final TattooMainActivity main, boolean gradient) {
        titleView.setText(gradient ? R.string.option_bg_gradient : R.string.option_bg_color);
        final CropState background = main.backgroundInfo;
        // In mode 1 the background's ratioIndex is used as the starting colour; otherwise the
        // chooser starts from white.
        int color = background.mode == 1 ? background.ratioIndex : Color.WHITE;
        final AppConstants fill = new AppConstants(getContext(), gradient,
                gradient ? 2 : 1, color, new GradientDialog.Gradient(background.getTransform().serialize()));
        fill.setOnColorChangeListener(new AppConstants.ColorChangeListener() {
            @Override
            public void onColorChanged(int fillType, int picked, GradientDialog.Gradient chosen) {
                if (fillType == 2) {
                    // A copy of its own: copy() would share the arrays the gradient maker edits.
                    background.transform = new GradientDialog.Gradient(chosen.serialize());
                    // Mode 2 makes the background use the gradient it has just received.
                    background.setMode(2);
                } else {
                    // Any other fill type sets the solid colour through setRatioIndex.
                    background.setRatioIndex(picked);
                }
                // The background is redrawn after either change.
                main.refreshBackground();
            }
        });
        controlsLayout.addView(fill);
        if (!gradient) {
            return;
        }
        // The gradient panel hides the chooser's solid swatch.
        fill.solidSwatch.setVisibility(View.GONE);
        String saved = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getString("last_gradients", "");
        LinearLayout recent = new LinearLayout(getContext());
        int size = dpToPx(36);
        // As in addRecentGradients, an empty preference yields no swatches.
        for (String serialized : TextUtils.split(saved, "\u201a\u2017\u201a")) {
            final GradientDialog.Gradient last = new GradientDialog.Gradient(serialized);
            ColorSwatch swatch = new ColorSwatch(getContext(), 2, 0, last, true);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fill.fillMode = 2;
                    // The chooser gets a copy of the saved gradient, so edits made in the chooser
                    // do not change the swatch's object.
                    fill.gradient = last.copy();
                    // The chooser is redrawn and then asked to notify its listener about the new
                    // gradient.
                    fill.refresh();
                    fill.notifyChange();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // 4dp on each side between 36dp swatches.
            setHorizontalMargins(params, dpToPx(4));
            recent.addView(swatch, params);
        }
        controlsLayout.addView(recent);
    }

    /** Shows or hides an effect overlay. */
    private void addEffectToggle(final View effect) {
        // The toggle starts from whether the effect view is currently visible.
        ToggleRow toggle = new ToggleRow(getContext(), effect.getVisibility() == View.VISIBLE,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        // GONE, not INVISIBLE, so a hidden effect takes no space in its layout.
                        effect.setVisibility(checked ? View.VISIBLE : View.GONE);
                    }
                });
        toggle.setToggleLabel(getString(R.string.effect_enabled));
        // The pro marker is hidden on this toggle.
        toggle.setProVisibility(false);
        controlsLayout.addView(toggle);
    }

    /** A labelled slider; every change the user makes goes to setter. */
    private SliderView addBackgroundSlider(String label, int min, int max, int value, final ValueSetter setter) {
        // Background rows use unit kind 3.
        final ValueRow row = new ValueRow(getContext(), label, true, value, 3);
        SliderView slider = new SliderView(getContext(), min, max, value);
        slider.setNotifyValueChange(new TattooDiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(TattooDiscreteSeekBar seekBar,
                                          int progress, boolean fromUser) {
                // The row follows every report; the setter runs only for user moves.
                row.setValue(progress);
                if (fromUser) {
                    setter.set(progress);
                }
            }
        });
        controlsLayout.addView(row);
        controlsLayout.addView(slider);
        return slider;
    }

    // Alpha channel of a color as a percentage of 255
    public final int alphaPercent(int color) {
        // Example: alpha 128 gives 128 / 255 * 100 = 50.19, truncated to 50.
        return toPercent(Color.alpha(color), 255);
    }

    public final void notifyNoInternet(PresetsPanel panel) {
        // With no network, the presets panel is set to its empty state; with a network, nothing
        // changes.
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
        // The result is truncated; for example, 5dp at density 1.5 is 7.5 and gives 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onAttach(Context context) {
        boolean isActivity = context instanceof Activity;
        TattooMainActivity noActivity = null;
        Activity hostActivity;
        if (isActivity) {
            hostActivity = (Activity) context;
        } else {
            hostActivity = null;
        }
        if (hostActivity != null) {
            // Any host that is not a TattooMainActivity leaves activity null, which the null
            // checks in the done listener, onDestroyView and the getActive methods rely on.
            activity = TattooMainActivity.class.isAssignableFrom(hostActivity.getClass()) ? (TattooMainActivity) hostActivity
                    : noActivity;
        }
        super.onAttach(context);
    }

    public ScrollView getScrollView() {
        // Looked up on every call through rootView, which onDestroyView sets to null.
        return (ScrollView) rootView.findViewById(R.id.scrollView);
    }

    /**
     * Null when there is no activity, no canvas, or no current shape on the canvas.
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

    /**
     * Null under the same conditions, for the current text layer.
     */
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
        // Sets the background holder's hue, not the shape's.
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
        // Same push as applyGradientTop; only this row's number changes.
        row.setValue(value);
        getActiveShape().setColorAdjustments(slider1.getBarValue(), slider2.getBarValue(), slider3.getBarValue(), slider4.getBarValue());
    }

    public void applyGradientLeft(ValueRow row, SliderView slider1, SliderView slider2, SliderView slider3, SliderView slider4, int value) {
        // Same push as applyGradientTop.
        row.setValue(value);
        getActiveShape().setColorAdjustments(slider1.getBarValue(), slider2.getBarValue(), slider3.getBarValue(), slider4.getBarValue());
    }

    public void applyGradientRight(ValueRow row, SliderView slider1, SliderView slider2, SliderView slider3, SliderView slider4, int value) {
        // Same push as applyGradientTop.
        row.setValue(value);
        getActiveShape().setColorAdjustments(slider1.getBarValue(), slider2.getBarValue(), slider3.getBarValue(), slider4.getBarValue());
    }

    public void applyShapeOpacity(ValueRow row, int value) {
        row.setValue(value);
        // Needs a selected shape; the row is updated first.
        getActiveShape().setShapeOpacity(value);
    }

    public void applyBorderRadius(ValueRow row, int value) {
        row.setValue(value);
        // The geometric shape editor (editedText) gets the corner value.
        activity.editedText.setBorderRadius(value);
    }

    public void applyOpacity(ValueRow row, int value) {
        row.setValue(value);
        // Percent from the slider goes straight to the shape editor.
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
        // The clear button becomes visible only when a panel installs a handler here.
        clearButton.setVisibility(View.VISIBLE);
        clearButton.setOnClickListener(listener);
    }

    public int fromPercent(int value, int range) {
        // Example: 50 percent of 255 is 127.5, truncated to 127.
        return (int) ((float) value * range / 100f);
    }

    public int toPercent(int value, int range) {
        // Example: 127 of 255 is 49.8 percent, truncated to 49.
        return (int) ((float) value / range * 100f);
    }

    /**
     * Links the remove-colour tools to this panel: the panels swapped while picking a colour from
     * the shape, and the shape's list of removed colours that the tools edit.
     */
    public static class EditorBridge implements RemoveColorTools.ActionListener {
        public final OptionEditFragment fragment;
        public View primaryPanel;
        /**
         * In the remove-colour panel this is a View that is never added to a layout.
         */
        public View secondaryPanel;
        public View pickPanel;
        /**
         * The same list object as the shape's removeColorPairs.
         */
        public ArrayList<ImageShapeView.ColorTolerance> colors;
        public RemoveColorTools removeTools;

        public EditorBridge(OptionEditFragment fragment) {
            this.fragment = fragment;
        }

        /** Redraws the tools and the shape after the list or the selection changed. */
        public void refresh() {
            // Each of the two redraws is skipped when there is nothing to redraw.
            if (removeTools != null) {
                removeTools.invalidate();
            }
            if (fragment.getActiveShape() != null) {
                // getActiveShape is called again here and can return a different shape if the
                // selection changed.
                fragment.getActiveShape().invalidate();
            }
        }
    }
}
