/*
 * Keeps a list of rows that mirrors the text and shape layers in the canvas overlay, with the
 * topmost layer shown first. When the panel is visible, layer changes rebuild the rows at once;
 * otherwise they only set needsRebuild, which rebuildIfPending applies later. rebuildLayers makes
 * one LayerView per layer, registers this holder as the listener for each row, and positions the
 * rows through updateLayerPositions. onMeasure makes the holder tall enough for every row and at
 * least as tall as the scroll view.
 */
package jalteno.tattoomaker.fonttattoodesign.layers;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import app.tattoo.ui.EditorModel;
import app.tattoo.ui.GraphicsUtils;
import app.tattoo.canvas.TextLayer;
import app.editor.core.history.HistoryManager;
import app.layers.view.LayerView;
import app.shape.ImageShapeView;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class TattooLayersHolder extends FrameLayout implements LayerView.LayerActionListener, EditorModel.ModelListener {

    /**
     * Row height, gap between rows and side inset, in pixels; the static block converts them from
     * dp once, when the class loads.
     */
    public static final int itemHeight;
    public static final int itemSpacing;
    public static final int sideMargin;
    public boolean needsRebuild;
    public boolean editable = false;
    /** Set while the layers panel is shown; a hidden panel only marks needsRebuild. */
    public boolean panelVisible;

    static {
        itemHeight = GraphicsUtils.dpToPxInt(64);
        itemSpacing = GraphicsUtils.dpToPxInt(4);
        sideMargin = GraphicsUtils.dpToPxInt(10);
    }

    public TattooLayersHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Drops all rows without rebuilding them; editable returns to false, so later rows are created
     * non-editable unless it is set again.
     */
    public void reset() {
        this.editable = false;
        removeAllViews();
        needsRebuild = false;
    }

    public void rebuildIfPending() {
        if (needsRebuild) {
            rebuildLayers();
        }
    }

    /** The panel has been hidden (end of its hide animation). */
    public void onHidden() {
        panelVisible = false;
    }

    @Override
    public void onLayersChanged() {
        if (panelVisible) {
            rebuildLayers();
        } else {
            needsRebuild = true;
        }
    }

    public void setButtonsListener(ButtonsListener actionsListener) {
    }

    // Adds one row per text or shape layer of the canvas.
    public void rebuildLayers() {
        // The flag is cleared before the null check, so a missing overlay leaves no rebuild
        // pending.
        removeAllViews();
        needsRebuild = false;
        RelativeLayout layerContainer = TattooMainActivity.canvasInfo.overlay;
        if (layerContainer == null) {
            return;
        }
        for (int i = 0; i < layerContainer.getChildCount(); i++) {
            String background = null;
            HistoryManager.EditType type = null;

            // Overlay children that are neither text nor shape layers, or that have a null
            // reference, get no row.
            if (layerContainer.getChildAt(i) instanceof TextLayer) {
                background = ((TextLayer) layerContainer.getChildAt(i)).textReference;

                type = HistoryManager.EditType.text;
            } else if (layerContainer.getChildAt(i) instanceof ImageShapeView) {
                background = ((ImageShapeView) layerContainer.getChildAt(i)).shapeReference;

                type = HistoryManager.EditType.shape;
            }
            if (background == null) {
                continue;
            }
            LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.rightMargin = sideMargin;
            layoutParams.leftMargin = sideMargin;
            // Rows are added in overlay order, bottom layer first, so child order here is the
            // reverse of the on-screen order.
            LayerView item = new LayerView(getContext(), background, type, editable);
            item.setLayerActionListener(this);
            addView(item, layoutParams);
        }
        // FrameLayout puts every row at the top, so the rows only separate once they get their y
        // here.
        updateLayerPositions(false);
    }

    // Places each row so that the topmost canvas layer comes first.
    public void updateLayerPositions(boolean animated) {
        RelativeLayout layerContainer = TattooMainActivity.canvasInfo.overlay;
        if (layerContainer == null || layerContainer.getChildCount() == 0) {

            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof LayerView)) {
                continue;
            }
            LayerView layersHolder = (LayerView) child;
            float y;
            if (layersHolder.textLayer != null) {

                // Counting from the end gives row 0 to the last overlay child, which is drawn on
                // top. Example: with 3 overlay children, the child at index 0 gets row 2 and y = 4
                // + 2 × 68 = 140 dp. Overlay children that have no row still take up a slot.
                int index = layerContainer.getChildCount() - 1 - layerContainer.indexOfChild(layersHolder.textLayer);
                if (index < 0) {
                    continue;
                }
                y = itemSpacing + index * (itemHeight + itemSpacing);
                // Skipping a row that is already in place avoids restarting an animation.
                if (layersHolder.getY() == y) {
                    continue;
                }
                if (animated) {
                    layersHolder.animate()
                            .y(y)
                            .setDuration(200)
                            .start();
                } else {
                    layersHolder.setY(y);
                }
            } else if (layersHolder.shapeLayer != null) {
                int index = layerContainer.getChildCount() - 1 - layerContainer.indexOfChild(layersHolder.shapeLayer);
                if (index < 0) {
                    continue;
                }
                y = itemSpacing + index * (itemHeight + itemSpacing);
                if (layersHolder.getY() == y) {
                    continue;
                }
                if (animated) {
                    layersHolder.animate()
                            .y(y)
                            .setDuration(200)
                            .start();
                } else {
                    layersHolder.setY(y);
                }
            }
        }
    }


    /**
     * Returns the layerName of each checked row in child order, bottom layer first; the list is
     * empty when no row is checked.
     */
    public ArrayList<String> getSelectedReferences() {
        ArrayList<String> references = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof LayerView) {
                LayerView item = (LayerView) child;
                if (item.checked) {
                    references.add(item.layerName);
                }
            }
        }
        return references;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            if (isInEditMode()) {
                setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

                return;
            }

            // If canvasInfo is not set yet, this throws and the catch falls back to the default
            // FrameLayout measurement.
            ScrollView parent = TattooMainActivity.canvasInfo.scrollView;
            int children = getChildCount();
            // Example: 3 rows give 3 × 68 + 4 = 208 dp, raised to the scroll view's height when
            // that is taller.
            int suggestedHeight = children * (itemHeight + itemSpacing) + itemSpacing;
            int measuredHeight = Math.max(suggestedHeight, parent != null ? parent.getHeight() : 0);
            setMeasuredDimension(widthMeasureSpec, measuredHeight);
        } catch (Exception e) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public interface ButtonsListener {
    }
}
