/*
 * Builds the bezier editing panel from a layout resource and wires its widgets. The mode selector
 * maps segments to BezierView modes, and the fill and stroke sections exist only when the add
 * option is shown. Navigation and action buttons route to onClick, which casts the listener to
 * BezierView and edits its beziers directly. updateForIndex pushes a BrushStroke's state into the
 * widgets, and updateButtonVisibility and setMode are called from outside to keep buttons and
 * segments in step. Scale and rotate swap mainControls for secondControls after saveScroll records
 * the enclosing ScrollView offset, and OK or Cancel swaps back and calls restoreScroll.
 */
package app.editor.options;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import app.tattoo.ui.GradientDialog.Gradient;
import app.shape.ArrowEditor;
import app.shape.BezierView;
import app.shape.BrushSettings;
import app.shape.BrushStroke;
import app.shape.SmoothOption;
import app.shape.ToggleOffOption;
import app.tattoo.ui.GraphicsUtils;
import app.tattoo.ui.Theme;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.controls.TattooSegmentedSelector;

/**
 * Panel for controlling Bezier spline editing tools.
 */
public class BezierToolsPanel extends LinearLayout implements View.OnClickListener{
    /**
     * Created lazily on the first scale click and reused afterwards, so it stays null until then
     * and updateForIndex checks it before use.
     */
    public SliderView scaleSeekBar;
    public SliderView rotateSeekBar;
    /**
     * Written by saveScroll before the scale or rotate controls replace the main ones, and read by
     * restoreScroll when OK or Cancel brings the main controls back.
     */
    public int savedScrollY=0;
    /**
     * Besides receiving the interface calls, this object is cast to BezierView in onClick and in
     * the OK and Cancel handlers, so any non-null listener must be a BezierView.
     */
    public BezierToolListener listener=null;
    /**
     * When true the mode selector has two segments, the fill and stroke widgets are never created,
     * and the close and unclose buttons stay hidden.
     */
    public boolean hideAddMode;
    public View unCloseButton;
    public View closeButton;
    /**
     * Built only when the add option is shown; with hideAddMode it and the other fill and stroke
     * widgets remain null, which is why updateForIndex null-checks them.
     */
    public AppConstants strokeColorPicker;
    public AppConstants fillColorPicker;
    public View fillSection;
    public View strokeSection;
    public SliderView strokeWidthSeekBar;
    public SliderView strokeOpacitySeekBar;
    public SliderView fillOpacitySeekBar;
    public ColorSwatch previewView;
    public View deleteButton;
    public TattooSegmentedSelector modeSelector;
    public View divideButton;
    public View scaleButton;
    public View rotateButton;
    public TattooSegmentedSelector capSelector;

    //two different sets of controls contained in the same output view;
    public ViewGroup mainControls;
    /**
     * Holds the rotate and scale holders; it is shown instead of mainControls while one of those
     * operations is in progress.
     */
    public ViewGroup secondControls;
    public ViewGroup navigationBar;
    public LinearLayout rotateControls;
    public LinearLayout scaleControls;

    /**
     * Callback interface for bezier tool events.
     */
    public interface BezierToolListener{
        public void setCurrMode(BezierView.Mode mode);
        public void setFillOpacity(int opacity);
        public void setStrokeOpacity(int opacity);
        public void setStrokeWidth(int width);
        public void setStrokeCap(Paint.Cap cap);
    }

    /**
     * Builds the panel. toolListener may be null, in which case mode changes and OK or Cancel
     * reach nothing.
     */
    public BezierToolsPanel(Context context, BezierToolListener toolListener, boolean hideAddOption) {
        super(context);
        this.hideAddMode=hideAddOption;
        LinearLayout.inflate(context, R.layout.tattoo_bezier_tools, this);
        this.listener=toolListener;

        //SET LIVE PREVIEW
        int defaultMainColor = ContextCompat.getColor(context, R.color.blue_normal);
        // The swatch is placed in bezier_cHolder and later shows the one-based number of the
        // selected stroke.
        previewView=new ColorSwatch(context,1,defaultMainColor,null,false);
        previewView.showBorder=false;
        previewView.showSelection =true;
        previewView.invalidate();
        this.modeSelector = findViewById(R.id.bezierModes);

        ((ViewGroup)findViewById(R.id.bezier_cHolder)).addView(this.previewView);
        ((ViewGroup)findViewById(R.id.mode_labelH)).addView(new ValueRow(context,this.getContext().getString(R.string.bezier_mode),false,0,3));
        ((ViewGroup)findViewById(R.id.actions_labelH)).addView(new ValueRow(context,this.getContext().getString(R.string.actions_option),false,0,3));
        TattooSegmentedSelector selector = this.modeSelector;
        //use 2 modes if the add option is hidden else use 3
        if(hideAddOption){
            // Two segments without the add tool: index 0 is drag and index 1 is move.
            selector.addIcons(
                    R.drawable.drag,
                    R.drawable.move24
            );
        }else {
            // Three segments: index 0 is add, 1 is drag and 2 is move, the order setMode relies
            // on.
            selector.addIcons(
                    R.drawable.add_node,
                    R.drawable.drag,
                    R.drawable.move24
            );
        }

        // The callback captures the constructor argument toolListener rather than the listener
        // field, so later changes to the field do not affect mode selection.
        this.modeSelector.setListener(new TattooSegmentedSelector.OnSegmentSelectedListener() {
            @Override
            public void onSegmentSelected(int index) {
                // moveB is the default, so in the two-segment layout index 1 keeps it without an
                // explicit assignment.
                BezierView.Mode selectedMode = BezierView.Mode.moveB;
                if(toolListener ==null){
                    return;
                }
                // Reads the field set at the top of the constructor, so the index mapping matches
                // the icon set added just above.
                if(hideAddMode ==true){
                    switch (index){
                        case 1:
                            //Move tool
                            break;
                        default:
                            //drag tool
                            selectedMode= BezierView.Mode.dragP;
                            break;
                    }
                }else{
                    switch (index){
                        case 0:
                            //Add tool
                            selectedMode= BezierView.Mode.addP;
                            break;
                        case 2:
                            //Move tool
                            selectedMode= BezierView.Mode.moveB;
                            break;
                        default:
                            //drag tool
                            selectedMode= BezierView.Mode.dragP;
                            break;
                    }
                }
                toolListener.setCurrMode(selectedMode);
            }
        });
        //fill and stroke options are only available when the add option is shown
        if(!hideAddOption){
            LinearLayout bezier_fillH = findViewById(R.id.bezier_fillH);
            bezier_fillH.setVisibility(VISIBLE);
            final ValueRow fillOpacityLabel = new ValueRow(this.getContext(),this.getContext().getString(R.string.controls_opacity),true,100,2);
            // Fill opacity is shown as a percent from 0 to 100, starting at fully opaque;
            // OpacitySeekListener converts it to 0..255 before passing it on.
            this.fillOpacitySeekBar =new SliderView(this.getContext(), 0, 100, 100);
            this.fillColorPicker =new AppConstants(this.getContext(),true,1,-1,new Gradient());
            this.fillColorPicker.setOnColorChangeListener(new FillColorListener(this));
            this.fillOpacitySeekBar.setNotifyValueChange(new OpacitySeekListener(this, fillOpacityLabel));
            bezier_fillH.addView(fillOpacityLabel);
            bezier_fillH.addView(this.fillOpacitySeekBar);
            bezier_fillH.addView(new ValueRow(this.getContext(),this.getContext().getString(R.string.fill_color),false,0,3));
            bezier_fillH.addView(this.fillColorPicker);
            LinearLayout bezier_strokeH = findViewById(R.id.bezier_strokeH);
            bezier_strokeH.setVisibility(VISIBLE);


            // The stroke width label and slider both start at BrushStroke.HANDLE_SIZE, and the
            // slider's maximum is 20dp converted to pixels, so the range depends on screen
            // density.
            final ValueRow strokeWidthLabel = new ValueRow(this.getContext(),this.getContext().getString(R.string.option_label_stroke_width), true,BrushStroke.HANDLE_SIZE,3);
            this.strokeWidthSeekBar =new SliderView(this.getContext(),0, GraphicsUtils.dpToPxInt(20), BrushStroke.HANDLE_SIZE);
            final ValueRow strokeOpacityLabel = new ValueRow(this.getContext(),this.getContext().getString(R.string.controls_opacity),true,100,2);
            this.strokeOpacitySeekBar =new SliderView(this.getContext(), 0, 100, 100);

            this.strokeColorPicker =new AppConstants(this.getContext(),true,1,-1,new Gradient());
            this.strokeWidthSeekBar.setNotifyValueChange(new StrokeWidthListener(this, strokeWidthLabel));
            this.strokeColorPicker.setOnColorChangeListener(new ColorListener(this));
            this.strokeOpacitySeekBar.setNotifyValueChange(new SeekListener(this, strokeOpacityLabel));
            this.capSelector =new TattooSegmentedSelector(this.getContext());
            // The segment order round, butt, square matches the positions 0, 1 and 2 that
            // updateForIndex selects for each Paint.Cap.
            this.capSelector.addIcons(
                    R.drawable.round_cap24,
                    R.drawable.butt_cap24,
                    R.drawable.square_cap24

            );
            this.capSelector.setListener(new CapListener(this));
            bezier_strokeH.addView(strokeWidthLabel);
            bezier_strokeH.addView(this.strokeWidthSeekBar);
            LinearLayout.LayoutParams capSelectorParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            capSelectorParams.gravity = Gravity.CENTER;
            capSelectorParams.bottomMargin = GraphicsUtils.dpToPxInt(10);
            // Added with centered wrap-content params and a 10dp bottom margin.
            bezier_strokeH.addView(this.capSelector, capSelectorParams);
            bezier_strokeH.addView(strokeOpacityLabel);
            bezier_strokeH.addView(this.strokeOpacitySeekBar);
            bezier_strokeH.addView(new ValueRow(this.getContext(),this.getContext().getString(R.string.stroke_fill_color),false,0,3));
            bezier_strokeH.addView(this.strokeColorPicker);
        }


        this.unCloseButton = findViewById(R.id.bezier_unclose);
        this.closeButton = findViewById(R.id.bezier_close);
        // Without the add option a shape cannot be closed from this panel, so the close button is
        // hidden from the start.
        if(hideAddOption){

            this.closeButton.setVisibility(GONE);
        }
        this.fillSection = findViewById(R.id.bezier_fillH);
        this.strokeSection = findViewById(R.id.bezier_strokeH);
        this.navigationBar = findViewById(R.id.bezier_navigationH);
        this.deleteButton = findViewById(R.id.bezier_n_delete);
        this.divideButton = findViewById(R.id.bezier_divide);
        this.scaleButton = findViewById(R.id.bezier_scale);
        this.rotateButton = findViewById(R.id.bezier_rotate);
        // These six buttons get the panel as click listener explicitly, whether or not they are
        // ImageButton children of navigationBar.
        View[] manualClick = new View[]{this.deleteButton,//manually handle onclick listeners for these
                this.divideButton,this.closeButton,this.unCloseButton,this.scaleButton,this.rotateButton};

        // Every direct ImageButton child of navigationBar is routed to onClick, where its id picks
        // the action; children of other types are skipped.
        for(int img_button_index=0; img_button_index< this.navigationBar.getChildCount(); img_button_index++){
            View child = this.navigationBar.getChildAt(img_button_index);
            if(child instanceof ImageButton){
                this.navigationBar.getChildAt(img_button_index).setOnClickListener(this);
            }
        }
        // The bound of 6 equals the length of manualClick, so each of its buttons gets the
        // listener once.
        for(int img_button_index = 0; img_button_index<6; img_button_index++){

            manualClick[img_button_index].setOnClickListener(this);
        }

        ImageButton accentOK = findViewById(R.id.bezierActionOK);
        ImageButton accentCancel = findViewById(R.id.bezierActionCancel);
        // Both confirm and cancel icons are tinted with the theme accent color.
        accentOK.setColorFilter(Theme.accentColor);
        accentCancel.setColorFilter(Theme.accentColor);
        // Confirming calls applyDisplayState(true) on the BezierView, so the scale or rotate
        // preview is kept.
        accentOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //show the main controls again and hide the rotate or scale controls
                mainControls.setVisibility(VISIBLE);
                secondControls.setVisibility(GONE);
                restoreScroll();
                //confirm currently displayed state
                if(toolListener !=null){
                    BezierView listenerView = (BezierView)toolListener;
                    listenerView.applyDisplayState(true);
                }
            }
        });
        // Cancelling calls applyDisplayState(false), discarding the scale or rotate preview shown
        // while the sliders moved.
        accentCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //show the main controls again and hide the rotate or scale controls
                mainControls.setVisibility(VISIBLE);
                secondControls.setVisibility(GONE);
                restoreScroll();
                //cancel current displayed layout state
                if(toolListener !=null){
                    BezierView listenerView = (BezierView)toolListener;
                    listenerView.applyDisplayState(false);
                }
            }
        });

        // The OK and Cancel handlers read mainControls and secondControls only when clicked, so
        // assigning them here, after the handlers are set, is enough.
        this.mainControls = findViewById(R.id.bezierMainControls);
        this.secondControls = findViewById(R.id.bezierSecondControls);
        this.rotateControls = findViewById(R.id.bezierRotateControls);
        this.scaleControls = findViewById(R.id.bezierScaleControls);
    }

    /**
     * Update UI when selection changes.
     *
     * @param index Index of the selected item.
     * @param items List of BrushStroke items.
     */
    public void updateForIndex(int index, ArrayList<BrushStroke> items) {
        // Out-of-range indices are ignored, so an empty list leaves the panel unchanged for any
        // index.
        if (index < 0 || index > items.size() - 1) {
            return;
        }

        BrushStroke item = items.get(index);
        // The preview shows a one-based number, so the stroke at index 0 is labelled 1.
        this.previewView.setNumberToView(index + 1);

        // Close and unclose need more than one node and a visible add option; one of the two is
        // shown, depending on whether the stroke is closed.
        this.unCloseButton.setVisibility(item.nodeCount() > 1 && item.closed == true && !this.hideAddMode ? VISIBLE : GONE);
        this.closeButton.setVisibility(item.nodeCount() > 1 && item.closed == false && !this.hideAddMode ? VISIBLE : GONE);
        // The fill section is shown only for closed strokes, since an open path has no area to
        // fill.
        this.fillSection.setVisibility(item.closed == true && !this.hideAddMode ? VISIBLE : GONE);

        View activeView = this.fillSection;

        //update the active view state
        BrushSettings activeTheme = item.style;
        // Fill widgets are synced only while the fill section is visible, so an open stroke leaves
        // them untouched.
        if (activeView.getVisibility() == VISIBLE) {
            //the section is visible so update the display
            if (this.fillColorPicker != null) {
                this.fillColorPicker.setColorState(
                    activeTheme.strokeWidth,
                    activeTheme.opacity,
                    activeTheme.primaryColor
                );
            }
            if (this.fillOpacitySeekBar != null) {
                // The stored value runs from 0 to 255 and the slider from 0 to 100; for example
                // 128 becomes (int)(100 × 128 / 255) = 50.
                this.fillOpacitySeekBar.setBarValue(   (int)(100f*((float)item.index / 255f))   );
            }
        }
        // strokeSection is made visible in the constructor only when the add option is shown and
        // is not changed here, so with hideAddMode this block is skipped.
        if (this.strokeSection.getVisibility() == VISIBLE) {
            //update also the stroke section
            if (this.strokeColorPicker != null) {
                this.strokeColorPicker.setColorState(
                    activeTheme.shadowX,
                    activeTheme.shadowY,
                    activeTheme.secondaryColor
                );
            }
            if (this.strokeOpacitySeekBar != null) {
                // Same 0..255 to percent scaling as the fill opacity; alpha 255 gives 100 and
                // alpha 64 gives 25.
                this.strokeOpacitySeekBar.setBarValue(   (int)(100f*((float)item.alpha / 255f))   );
            }
            if (this.strokeWidthSeekBar != null) {
                // The width slider receives style.hardness directly, with no unit conversion.
                this.strokeWidthSeekBar.setBarValue(item.style.hardness);
            }
            if (this.capSelector != null) {
                // default to ROUND
                int position = 0;
                Paint.Cap cap = item.style.cap;
                if (cap == Paint.Cap.SQUARE) {
                    position = 2;
                } else if (cap == Paint.Cap.BUTT) {
                    position = 1;
                }
                this.capSelector.setSelected(position);
            }
        }

        if (this.scaleSeekBar != null) {
            // Zoom is mapped onto the 0..95 scale slider in two linear pieces: up to 100 it is
            // (zoom − 10) / 2, so 10 gives 0 and 100 gives 45, the slider's default; above 100 it
            // is (zoom + 170) / 6, so 400 gives 95 and 106 gives 46.
            int resizeIndex = (item.zoom <= 100) ? (item.zoom - 10) / 2 : (item.zoom + 170) / 6;
            this.scaleSeekBar.setBarValue(resizeIndex);
        }
        if (this.rotateSeekBar != null) {
            // Rotation is passed through unchanged to the −180..180 slider.
            this.rotateSeekBar.setBarValue(item.rotation);
        }
    }
    @Override
    public void onClick(View view) {
        // Clicks do nothing while no listener is attached.
        if(listener !=null){
            BezierView listenerView = (BezierView)listener;
            // Set only when prev or next actually moves the selection, so notifyListener is not
            // called for a click that changes nothing.
            boolean changed = false;//flagging if there was a discrete change in the list
            switch (view.getId()) {
                case R.id.bezier_remove://delete active shape
                    listenerView.deleteCurrent();
                    break;
                // When attached to a layer that has a shape or a text layer, a default bezier is
                // built from the shape's bounds, or from the text layer's bounds when there is no
                // shape; otherwise autoLayout(false) is called.
                case R.id.bezier_add:
                    //create a new bezier from the bounds of the attached layer
                    if(
                            listenerView.attachedToLayer==true &&
                                    (listenerView.shape !=null || listenerView.textLayer !=null)
                    ){
                        //we are editing something
                        if(listenerView.shape !=null){
                            //editing a layer;
                            listenerView.createDefaultBezier(listenerView.shape.getBoundsRect());
                        }else {
                            listenerView.createDefaultBezier(listenerView.textLayer.getBoundsRect());
                        }
                    }else {
                        listenerView.autoLayout(false);
                    }

                    break;
                case R.id.bezier_prev:
                    // Scans from the last bezier down to index 1 for the one holding a selection,
                    // clears it and selects the tail of the bezier before it; with three beziers
                    // and the third selected, the second gets its tail selected. If the first
                    // bezier holds the selection, the loop never checks it and nothing moves.
                    for(int x = listenerView.beziers.size()-1; x>0; x--){
                        if(listenerView.beziers.get(x).selected !=null){
                            listenerView.beziers.get(x).selected=null;
                            listenerView.beziers.get(x-1).selectTail();
                            changed=true;
                            break;
                        }
                    }
                    if(changed){

                        listenerView.notifyListener();
                    }
                    break;
                case R.id.bezier_next:
                    // Scans from index 0 up to the second-to-last bezier, moving the selection to
                    // the next one's tail; when the last bezier holds the selection, nothing
                    // changes.
                    for(int x = 0; x<listenerView.beziers.size()-1; x++){
                        if(listenerView.beziers.get(x).selected !=null){
                            listenerView.beziers.get(x).selected=null;
                            listenerView.beziers.get(x+1).selectTail();
                            changed=true;
                            break;
                        }
                    }
                    if(changed){
                        listenerView.notifyListener();
                    }
                    break;
                case R.id.bezier_duplicate:
                    listenerView.duplicateSelected();

                    break;
                case R.id.bezier_close://toggle enclose shape option
                    listenerView.findSelected(
                            new ArrowEditor(listenerView)
                    );
                    // After the ArrowEditor pass over the selection, notifySelection and
                    // notifyListener are called so the selection state and the panel are
                    // refreshed.
                    listenerView.notifySelection();
                    listenerView.notifyListener();
                    break;
                case R.id.bezier_unclose:
                    // Mirrors the close case but runs a ToggleOffOption over the selection,
                    // followed by the same two notifications.
                    listenerView.findSelected(
                            new ToggleOffOption(listenerView)
                    );
                    listenerView.notifySelection();
                    listenerView.notifyListener();
                    break;
                case R.id.bezier_divide:
                    listenerView.findSelected(
                            new SmoothOption(listenerView)
                    );
                    break;
                case R.id.bezier_n_delete://delete selected node
                    listenerView.deleteSelectedPoint();
                    break;
                case R.id.bezier_scale:
                    //hide the main controls and use the resize controls
                    this.saveScroll();//save scroll state here so it can be restored later after operation
                    // Only the scale holder inside secondControls is shown; the rotate holder is
                    // hidden so the two never appear together.
                    this.scaleControls.setVisibility(VISIBLE);
                    this.rotateControls.setVisibility(GONE);
                    mainControls.setVisibility(GONE);
                    secondControls.setVisibility(VISIBLE);
                    final LinearLayout scale_holder = this.scaleControls;
                    if(this.scaleSeekBar !=null){
                        //scaler is already created so reuse it
                        this.scaleSeekBar.setBarValue(5 * 9);//by default will zoom at 100%
                    }else{
                        //when this runs for the 1st time create the scaler
                        scale_holder.removeAllViews();
                        final ValueRow scaleLabel = new ValueRow(this.getContext(),this.getContext().getString(R.string.action_resize), true,100,2);
                        // Range 0..95 with 45 as the start; ScaleListener gets both the panel and
                        // the label to update.
                        this.scaleSeekBar = new SliderView(this.getContext(),0,95,45);//by default will zoom at 100%

                        this.scaleSeekBar.setNotifyValueChange(new ScaleListener(this, scaleLabel
                        ));
                        scale_holder.addView(scaleLabel);
                        scale_holder.addView(this.scaleSeekBar);
                    }
                    break;
                case R.id.bezier_rotate:
                    //hide the main controls and use the rotate controls
                    this.saveScroll();//save scroll state here so it can be restored later after operation
                    this.scaleControls.setVisibility(GONE);
                    this.rotateControls.setVisibility(VISIBLE);
                    mainControls.setVisibility(GONE);
                    secondControls.setVisibility(VISIBLE);
                    final LinearLayout rotate_holder = this.rotateControls;
                    if(this.rotateSeekBar !=null){
                        //rotation slider is already created so reuse it
                        this.rotateSeekBar.setBarValue(0);//by default will not rotate
                    }else{
                        //when this runs for the 1st time create the rotation slider
                        rotate_holder.removeAllViews();
                        final ValueRow rotateLabel = new ValueRow(getContext(),getContext().getString(R.string.controls_rotate), true,0,1);
                        // One slider step per degree from −180 to 180, starting at 0.
                        this.rotateSeekBar = new SliderView(getContext(),-180,180,0);//by default will not rotate
                        this.rotateSeekBar.setNotifyValueChange(new RotateListener(this, rotateLabel
                        ));
                        rotate_holder.addView(rotateLabel);
                        rotate_holder.addView(this.rotateSeekBar);
                    }
                    break;
            }
        }
    }
    /**
     * Expects a ScrollView three parents up; a null parent or a failed cast is caught and leaves
     * currentView null, so nothing scrolls.
     */
    public void restoreScroll(){
        ScrollView currentView = null;
        try{
            currentView = (ScrollView)this.getParent().getParent().getParent();
        }catch(Exception e){

        }
        if(currentView !=null){
            final ScrollView derivedView = currentView;
            // Posting defers the scroll to a later pass of the UI thread's message queue instead
            // of running it inside the click that just swapped the control groups.
            currentView.post(new Runnable() {
                @Override
                public void run() {
                    derivedView.smoothScrollTo(0,  BezierToolsPanel.this.savedScrollY);
                }
            });
        }
    }
    public final void saveScroll(){
        try{
            // Tries the third ancestor first and then the fourth; if both attempts throw,
            // savedScrollY keeps its previous value.
            this.savedScrollY = ((ScrollView)this.getParent().getParent().getParent()).getScrollY();
        }catch(Exception e3){
            try{
                this.savedScrollY = ((ScrollView)this.getParent().getParent().getParent().getParent()).getScrollY();
            }catch(Exception e4){

            }
        }
    }

    public void updateButtonVisibility(int pointCount, boolean showAddButton, boolean showCloseButton, boolean isText) {
        // The divide button is hidden for text, and also when the add button is shown while
        // showCloseButton is false.
        this.divideButton.setVisibility(isText == true || (showAddButton == true && showCloseButton == false) ? GONE : VISIBLE);
        // Rotate and scale need at least two points to have something to transform.
        this.rotateButton.setVisibility(pointCount > 1 ? VISIBLE : GONE);
        this.scaleButton.setVisibility(pointCount > 1 ? VISIBLE : GONE);
        // When showCloseButton is true the unclose button is shown, otherwise the close button;
        // both need more than one point and a visible add option.
        this.closeButton.setVisibility(pointCount > 1 && showCloseButton == false && !this.hideAddMode ? VISIBLE : GONE);
        this.unCloseButton.setVisibility(pointCount > 1 && showCloseButton == true && !this.hideAddMode ? VISIBLE : GONE);
    }

    /**
     * Select the Bezier tool mode.
     *
     * @param mode Mode to activate.
     */
    public void setMode(BezierView.Mode mode) {
        // Indices follow the three-segment layout (addP 0, dragP 1, others 2); without the add
        // segment they move down by one.
        this.modeSelector.setSelected(
        (mode == BezierView.Mode.addP ? 0 : (mode == BezierView.Mode.dragP ? 1 : 2)) - (this.hideAddMode ? 1 : 0));
        // Besides moving the selector, the listener is told the new mode here directly.
        if (this.listener != null) {
            this.listener.setCurrMode(mode);
        }
    }
}
