/*
 * Builds a full-screen dialog where the user edits the mask stack of a shape's bitmap, either by
 * painting with an eraser brush or by drawing free, square or circle selections. The constructor
 * inflates the layout, inserts a MaskEditorView into the content container, and connects the seek
 * bars, mode buttons and zoom controls to it. Editor state lives in the MaskEditorView. The dialog
 * reads its maskStack, editMode and shapeType and mirrors the mask count in the undo button
 * through an EditorCallback. Pressing OK hands the edited stack to the host activity's current
 * shape.
 */
package app.editor.options;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;

import java.util.List;

import app.tattoo.ui.GraphicsUtils;
import app.tattoo.ui.TattooEditorHost;
import app.editor.options.MaskEditorView.EditMode;
import app.editor.options.MaskEditorView.MaskListener;
import app.editor.options.MaskEditorView.ShapeType;
import app.shape.PathLayer;
import app.shape.ShapeStack;

import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;
import jalteno.tattoomaker.fonttattoodesign.TattooZoomWidget;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooImageErasePreviewer;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooRadiusIndicator;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooZoomButton;

/**
 * Handles clicks for the undo, mode, selection-shape and selection-action buttons in one switch.
 * OK, long-press undo and the seek bars have their own anonymous listeners.
 */
public class EraseDialog extends AlertDialog implements View.OnClickListener {
    public View rootView;
    public View undoButton;
    public View freeSelectButton;
    public View squareSelectButton;
    public View circleSelectButton;
    public View freeDeleteButton;
    public View removeSelectionButton;
    public View invertSelectionButton;
    public MaskEditorView eraserView;
    public TattooZoomWidget zoomWidget;
    public TattooZoomButton zoomButton;
    public View selectionPanel;
    public View erasePanel;
    public View erasePanel2;
    public SeekBar radiusSeekBar;
    public SeekBar sizeUnderSeekBar;
    public SeekBar blurSeekBar;
    public View eraseButton;
    public View selectButton;
    public TattooImageErasePreviewer previewer;

    public EraseDialog(Context context, ShapeStack maskStack, Bitmap bitmap, final EraseHost host) {
        super(context);
        rootView = getLayoutInflater().inflate(R.layout.tattoo_erase_bmp, null);
        // The four zeros leave no spacing between the dialog frame and the inflated layout.
        setView(rootView, 0, 0, 0, 0);
        undoButton = rootView.findViewById(R.id.erase_bmp_undo);
        // Undo starts disabled at half opacity when no stack is passed or it holds no shapes. The
        // callback below restores the same look later when the count changes.
        if (maskStack == null || maskStack.shapes.isEmpty()) {
            undoButton.setEnabled(false);
            undoButton.setAlpha(0.5f);
        }
        freeSelectButton = rootView.findViewById(R.id.sel_type_free);
        squareSelectButton = rootView.findViewById(R.id.sel_type_square);
        circleSelectButton = rootView.findViewById(R.id.sel_type_circle);
        freeSelectButton.setSelected(true);
        freeDeleteButton = rootView.findViewById(R.id.sel_free_delL);
        removeSelectionButton = rootView.findViewById(R.id.sel_remove_selection);
        invertSelectionButton = rootView.findViewById(R.id.sel_remove_invert);
        eraserView = new MaskEditorView(context, bitmap, new EditorCallback() {
            @Override
            public EraseDialog getDialog() {
                return EraseDialog.this;
            }

            @Override
            public void onMaskCountChanged(int count) {
                // Any nonzero count enables undo and fades it to full opacity over 200 ms. A count
                // of zero disables it and fades it back to 0.5.
                if (count != 0) {
                    undoButton.setEnabled(true);
                    undoButton.animate().alpha(1.0f).setDuration(200).start();
                    return;
                }
                undoButton.setEnabled(false);
                undoButton.animate().alpha(0.5f).setDuration(200).start();
            }
        });
        ((ViewGroup) rootView.findViewById(R.id.erase_bmp_content)).addView(eraserView, 1);
        rootView.findViewById(R.id.erase_bmp_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host passed to the constructor to be a TattooEditorHost,
                // otherwise pressing OK throws ClassCastException. Without a current shape the
                // masks are dropped and the dialog simply closes.
                ShapeStack masks = eraserView.maskStack;
                TattooEditorHost editorHost = (TattooEditorHost) host;
                if (editorHost.activity.canvasView.getCurrentShape() != null) {
                    TattooMainActivity activity = editorHost.activity;
                    // History is recorded before setBmpPathMasks replaces the masks, so the
                    // recorded state is the shape as it was before this edit.
                    activity.recordShapeHistory(activity.canvasView.getCurrentShape());
                    editorHost.activity.canvasView.getCurrentShape().setBmpPathMasks(masks);
                }
                dismiss();
            }
        });
        zoomWidget = (TattooZoomWidget) rootView.findViewById(R.id.erase_zoomWidget);
        zoomButton = (TattooZoomButton) rootView.findViewById(R.id.erase_zoomButton);
        // The zoom widget reports changes to the zoom button. The button in turn toggles zooming
        // on or off, and its reset restores the default zoom.
        zoomWidget.setChild(rootView.findViewById(R.id.erase_bmp_content));
        zoomWidget.setNotifyOnChange(zoomButton);
        zoomButton.setZoomListener(new TattooZoomButton.ZoomListener() {
            @Override
            public void onZoomChanged(boolean up) {
                zoomWidget.setZoomEnabled(up);
            }

            @Override
            public void onZoomReset() {
                zoomWidget.resetZoom(false);
            }
        });
        selectionPanel = rootView.findViewById(R.id.erase_sel_panel);
        erasePanel = rootView.findViewById(R.id.erase_panel1);
        // The dialog opens in erase mode, so the erase panels are shown and the selection panel is
        // hidden. erasePanel2 may be missing from the inflated layout, hence the null checks here
        // and in onClick.
        erasePanel.setVisibility(View.VISIBLE);
        erasePanel2 = rootView.findViewById(R.id.erase_panel2);
        if (erasePanel2 != null) {
            erasePanel2.setVisibility(View.VISIBLE);
        }
        selectionPanel.setVisibility(View.GONE);
        radiusSeekBar = (SeekBar) rootView.findViewById(R.id.erase_radius);
        sizeUnderSeekBar = (SeekBar) rootView.findViewById(R.id.erase_size_under);
        blurSeekBar = (SeekBar) rootView.findViewById(R.id.erase_blur);
        ((TattooRadiusIndicator) rootView.findViewById(R.id.erase_radius_ind)).setRadius(eraserView.getCurrentEraserRadius() * 0.5f);
        // The slider's maximum is half of 40 dp in pixels. Its progress is converted back to a
        // full radius in the listener below.
        radiusSeekBar.setMax((int) (GraphicsUtils.dpToPx(40) / 2.0f));
        radiusSeekBar.setProgress((int) (eraserView.eraserRadius * 0.5f));
        sizeUnderSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                eraserView.setSizeUnder(progress);
            }
        });
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A progress of 0 is raised to 1, so the brush radius never drops below 2. For
                // example, progress 0 becomes 1, which gives an indicator radius of 1 and an
                // eraser radius of 2, while progress 7 gives 7 and 14.
                if (progress <= 0) {
                    progress = 1;
                }
                ((TattooRadiusIndicator) rootView.findViewById(R.id.erase_radius_ind)).setRadius(progress);
                eraserView.setCurrentEraserRadius(progress * 2);
            }
        });
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The same progress goes to the stroke and to the indicator, so the preview circle
                // shows the blur the brush will paint.
                eraserView.setCurrStrokeBlur(progress);
                ((TattooRadiusIndicator) rootView.findViewById(R.id.erase_radius_ind)).setBlur(progress);
            }
        });
        eraseButton = rootView.findViewById(R.id.erase_erase);
        selectButton = rootView.findViewById(R.id.erase_sel);
        freeDeleteButton.setOnClickListener(this);
        freeSelectButton.setOnClickListener(this);
        squareSelectButton.setOnClickListener(this);
        circleSelectButton.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        removeSelectionButton.setOnClickListener(this);
        invertSelectionButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        undoButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long-pressing undo asks for confirmation, and only Yes clears the masks. No just
                // closes the prompt.
                AlertDialog.Builder dialog = new AlertDialog.Builder(rootView.getContext());
                dialog.setMessage(R.string.reset_image);
                dialog.setNegativeButton(android.R.string.no, null);
                dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Drop every mask and report the new count
                        MaskEditorView editor = eraserView;
                        editor.maskStack.shapes.clear();
                        editor.invalidate();
                        // After the clear the count is zero, so the callback disables and dims the
                        // undo button.
                        editor.listener.onMaskCountChanged(editor.maskStack.getCount());
                    }
                });
                dialog.show();
                return true;
            }
        });
        eraseButton.setSelected(true);
        // The initial masks are set after all listeners are attached.
        eraserView.setMasks(maskStack);
        previewer = (TattooImageErasePreviewer) rootView.findViewById(R.id.erase_content);
        // The previewer is registered with the editor as its preview listener.
        eraserView.setPreviewListener(previewer);
    }

    @Override
    public void onClick(View view) {
        // ShapeType.free is both the shape required by the free-delete button and the type set by
        // the free selection button.
        ShapeType type = ShapeType.free;
        switch (view.getId()) {
            case R.id.erase_bmp_undo: {
                // Remove the most recent mask
                MaskEditorView editor = eraserView;
                ShapeStack stack = editor.maskStack;
                // On an empty stack nothing is removed, but the redraw and count report still run.
                if (stack.shapes.size() > 0) {
                    List<PathLayer> shapes = stack.shapes;
                    shapes.remove(shapes.size() - 1);
                }
                editor.invalidate();
                editor.listener.onMaskCountChanged(editor.maskStack.getCount());
                return;
            }
            case R.id.erase_erase:
                // Each mode button acts only when the editor is in the other mode, so tapping the
                // active mode changes nothing.
                if (eraserView.editMode != EditMode.erase) {
                    eraseButton.setSelected(true);
                    selectButton.setSelected(false);
                    eraserView.setMode(EditMode.erase);
                    selectionPanel.setVisibility(View.GONE);
                    erasePanel.setVisibility(View.VISIBLE);
                    if (erasePanel2 != null) {
                        erasePanel2.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                }
                return;
            case R.id.erase_sel:
                if (eraserView.editMode != EditMode.select) {
                    eraseButton.setSelected(false);
                    selectButton.setSelected(true);
                    // Entering select mode highlights the free-shape button and clears the other
                    // two shape highlights.
                    freeSelectButton.setSelected(true);
                    squareSelectButton.setSelected(false);
                    circleSelectButton.setSelected(false);
                    eraserView.setMode(EditMode.select);
                    selectionPanel.setVisibility(View.VISIBLE);
                    erasePanel.setVisibility(View.GONE);
                    if (erasePanel2 != null) {
                        erasePanel2.setVisibility(View.GONE);
                        return;
                    }
                    return;
                }
                return;
            case R.id.sel_free_delL:
                // This button only acts in free selection mode, where it undoes the last step of
                // the selection path and redraws the editor.
                if (eraserView.shapeType == type) {
                    eraserView.maskPath.undo();
                    eraserView.invalidate();
                    return;
                }
                return;
            case R.id.sel_remove_invert:
                // Both selection actions call addMask and differ only in the flag, which is true
                // for the invert button and false for the remove-selection button.
                eraserView.addMask(true);
                return;
            case R.id.sel_remove_selection:
                eraserView.addMask(false);
                return;
            case R.id.sel_type_circle:
                eraserView.setSelectionType(ShapeType.circle);
                return;
            case R.id.sel_type_free:
                eraserView.setSelectionType(type);
                return;
            case R.id.sel_type_square:
                eraserView.setSelectionType(ShapeType.square);
                return;
            default:
                return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getWindow() != null) {
            // -1 is MATCH_PARENT, so the window fills the screen in both directions.
            // FLAG_FULLSCREEN hides the status bar.
            getWindow().setLayout(-1, -1);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Has no methods. The OK handler casts it to TattooEditorHost to reach the activity.
     */
    public interface EraseHost {}

    /** The eraser's listener: it also hands the eraser its dialog. */
    public interface EditorCallback extends MaskListener {
        EraseDialog getDialog();
    }
}
