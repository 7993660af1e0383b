package app.tattoo.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import app.editor.core.history.HistoryManager;
import app.editor.core.history.HistoryActionType;
import app.shape.ImageShapeView;
import app.tattoo.canvas.TextLayer;
import app.ui.crop.ImageSource;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

/**
 * The canvas: holds the text and shape layers as children (z order = child order), keeps them by
 * id (texts, shapes) and tracks which one is selected (-1 = none). Touches go to the selected
 * layer first, then to the layers from the top down; the first layer that accepts a touch gets
 * the rest of the gesture. A touch nothing accepts clears the selection.
 */
public class EditorModel extends RelativeLayout implements ImageShapeView.TouchListener,
        ImageShapeView.NewTouchListener, TextLayer.TouchListener, TextLayer.NewTouchListener {

    /** Implemented by the activity that hosts the canvas. */
    public interface ActivityCallbacks {
    }

    /** Implemented by the layers panel. */
    public interface LayersListener {
    }

    /** The layers panel hears here that layers were added, removed or reordered. */
    public interface ModelListener extends LayersListener {
        default void onLayersChanged() {
        }
    }

    public final Map<Integer, TextLayer> texts = new LinkedHashMap<>();
    public final Map<Integer, ImageShapeView> shapes = new LinkedHashMap<>();
    public int selectedTextId = -1;
    public int selectedShapeId = -1;
    public int textCounter;
    public int shapeCounter;
    public ActivityCallbacks activityCallbacks;
    public LayersListener layersListener;
    /** Set before the canvas is resized; the next size change scales the layers with it. */
    public boolean needsRefresh;
    public SnapRotationView touchTarget;
    public final HashSet<View> isolatedHidden = new HashSet<>();

    public static final String REFERENCE_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
    public static final SecureRandom random = new SecureRandom();

    public EditorModel(Context context) {
        super(context);
        setClipChildren(false);
    }

    /** A random reference of len letters and digits. */
    public static String generateReference(int len) {
        StringBuilder builder = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            builder.append(REFERENCE_CHARS.charAt(random.nextInt(REFERENCE_CHARS.length())));
        }
        return builder.toString();
    }

    public void setSelectionListener(ActivityCallbacks callbacks) {
        activityCallbacks = callbacks;
    }

    public void setLayersListener(LayersListener listener) {
        layersListener = listener;
    }

    public TattooMainActivity activity() {
        return activityCallbacks instanceof TattooMainActivity ? (TattooMainActivity) activityCallbacks : null;
    }

    // ---- selection ----

    public void selectText(int id) {
        selectedTextId = texts.containsKey(id) ? id : -1;
        for (Map.Entry<Integer, TextLayer> entry : texts.entrySet()) {
            entry.getValue().setSelectedState(entry.getKey() == selectedTextId);
        }
        selectionChanged();
    }

    public void selectShape(int id) {
        selectedShapeId = shapes.containsKey(id) ? id : -1;
        for (Map.Entry<Integer, ImageShapeView> entry : shapes.entrySet()) {
            entry.getValue().setSelectedState(entry.getKey() == selectedShapeId);
        }
        selectionChanged();
    }

    public void selectionChanged() {
        TattooMainActivity activity = activity();
        if (activity != null) {
            activity.showQuickActions(selectedTextId != -1 || selectedShapeId != -1);
            // The text and shape tabs show the options for the selection, or the ones to add.
            if (activity.toolsFragment != null) {
                if (activity.toolsFragment.textFragment != null) {
                    activity.toolsFragment.textFragment.updateSelection(selectedTextId != -1);
                }
                activity.toolsFragment.refreshShapeTab();
            }
        }
    }

    /** A shape asked to be selected (touched, or picked in the layers panel). */
    public void onShapeTouch(int id) {
        if (id != selectedShapeId) {
            selectText(-1);
            selectShape(id);
        }
    }

    /** A text asked to be selected. */
    public void onTextTouch(int id) {
        if (id != selectedTextId) {
            selectShape(-1);
            selectText(id);
        }
    }

    /**
     * Selects the given layers (all with null) for a multiple edit, or clears that: only the
     * frames are shown, the single selection is left as it is.
     */
    public void selectLayers(ArrayList<String> references, boolean select) {
        for (TextLayer text : texts.values()) {
            if (references == null || references.contains(text.textReference)) {
                text.setSelectedState(select || texts.get(selectedTextId) == text);
            }
        }
        for (ImageShapeView shape : shapes.values()) {
            if (references == null || references.contains(shape.shapeReference)) {
                shape.setSelectedState(select || shapes.get(selectedShapeId) == shape);
            }
        }
    }

    public ImageShapeView getCurrentShape() {
        return selectedShapeId == -1 ? null : shapes.get(selectedShapeId);
    }

    public TextLayer getCurrentText() {
        return selectedTextId == -1 ? null : texts.get(selectedTextId);
    }

    public SnapRotationView getSelectedComponent() {
        TextLayer text = getCurrentText();
        return text != null ? text : getCurrentShape();
    }

    /** Reference of the selected layer, "0" when none is. */
    public String getSelectedReference() {
        if (getCurrentText() != null) {
            return getCurrentText().textReference;
        }
        if (getCurrentShape() != null) {
            return getCurrentShape().shapeReference;
        }
        return "0";
    }

    public TextLayer findTextLayer(String reference) {
        for (TextLayer text : texts.values()) {
            if (text.textReference != null && text.textReference.equals(reference)) {
                return text;
            }
        }
        return null;
    }

    public ImageShapeView findShapeLayer(String reference) {
        for (ImageShapeView shape : shapes.values()) {
            if (shape.shapeReference != null && shape.shapeReference.equals(reference)) {
                return shape;
            }
        }
        return null;
    }

    public void setCurrentTextValue(String value) {
        TextLayer text = getCurrentText();
        if (text != null) {
            text.setText(value, true, -1);
        }
    }

    // ---- adding and removing ----

    /** A new image shape of w x h at (x, y); the add is recorded for undo. */
    public ImageShapeView addImage(int shapeType, ImageSource source, boolean select, float x, float y, float w, float h) {
        shapeCounter++;
        String reference = generateReference(5);
        ImageShapeView shape = new ImageShapeView(getContext(), shapeType, source, w, h, reference);
        shapes.put(shapeCounter, shape);
        shape.layerId = shapeCounter;
        shape.setTouchEventListener(this);
        shape.setTouchEventListenerNew(this);
        shape.setX(x);
        shape.setY(y);
        addView(shape);
        if (select) {
            selectText(-1);
            selectShape(shapeCounter);
        }
        TattooMainActivity activity = activity();
        if (activity != null) {
            activity.historyManager.recordAdd(reference, HistoryManager.EditType.shape);
        }
        return shape;
    }

    /**
     * Puts the image into the selected shape, resized to w x h about its centre, or adds it as a
     * new shape in the middle of the canvas when no shape is selected.
     */
    public void addImageSized(int shapeType, ImageSource source, boolean select, int w, int h) {
        ImageShapeView shape = getCurrentShape();
        if (shape != null) {
            float centerX = shape.getX() + shape.getShapeWidth() / 2f;
            float centerY = shape.getY() + shape.getShapeHeight() / 2f;
            shape.replaceImage(shapeType, source, true, w, h);
            shape.setX(centerX - shape.getShapeWidth() / 2f);
            shape.setY(centerY - shape.getShapeHeight() / 2f);
            return;
        }
        addImage(shapeType, source, select, (getWidth() - w) / 2f, (getHeight() - h) / 2f, w, h);
    }

    /** Removes the selected shape, else the selected text; the delete is recorded for undo. */
    public void removeSelected() {
        ImageShapeView shape = getCurrentShape();
        if (shape != null) {
            removeLayer(shape);
            return;
        }
        TextLayer text = getCurrentText();
        if (text != null) {
            removeLayer(text);
        }
    }

    /** Removes the layers with these references, each delete recorded for undo. */
    public void deleteLayers(ArrayList<String> references) {
        if (references == null) {
            return;
        }
        for (String reference : references) {
            SnapRotationView layer = findTextLayer(reference);
            if (layer == null) {
                layer = findShapeLayer(reference);
            }
            if (layer != null) {
                removeLayer(layer);
            }
        }
    }

    /** Removes one layer picked in the layers panel (the panel hears of it in onViewRemoved). */
    public void deleteLayer(HistoryManager.EditType type, String reference, boolean notifyPanel) {
        SnapRotationView layer = type == HistoryManager.EditType.text ? findTextLayer(reference) : findShapeLayer(reference);
        if (layer != null) {
            removeLayer(layer);
        }
    }

    public void removeLayer(SnapRotationView layer) {
        TattooMainActivity activity = activity();
        int index = indexOfChild(layer);
        if (layer instanceof TextLayer) {
            TextLayer text = (TextLayer) layer;
            if (activity != null) {
                activity.historyManager.record(text.toBundle(), HistoryActionType.text_delete, text.textReference, index);
            }
            texts.remove(text.layerId);
            if (text.layerId == selectedTextId) {
                selectText(-1);
            }
        } else if (layer instanceof ImageShapeView) {
            ImageShapeView shape = (ImageShapeView) layer;
            if (activity != null) {
                activity.historyManager.record(shape.saveState(), HistoryActionType.shape_delete, shape.shapeReference, index);
            }
            shapes.remove(shape.layerId);
            if (shape.layerId == selectedShapeId) {
                selectShape(-1);
            }
        }
        removeView(layer);
    }

    /** Removes every layer; ids start again from 0. */
    public void clearLayers() {
        removeAllViews();
        texts.clear();
        shapes.clear();
        selectedTextId = -1;
        selectedShapeId = -1;
        textCounter = 0;
        shapeCounter = 0;
        touchTarget = null;
        isolatedHidden.clear();
    }

    /** Moves a layer to the given child index (dragged in the layers panel); the panel hears of
     * it in onViewRemoved / onViewAdded. */
    public void moveLayer(String reference, SnapRotationView layer, int index, boolean notifyPanel) {
        if (layer == null || indexOfChild(layer) < 0) {
            return;
        }
        removeView(layer);
        addView(layer, Math.min(index, getChildCount()));
        invalidate();
    }

    /** The layers panel hears of every layer added or removed, also by callers' own addView. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        layersChanged();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        layersChanged();
    }

    public void layersChanged() {
        if (layersListener instanceof ModelListener) {
            ((ModelListener) layersListener).onLayersChanged();
        }
    }

    // ---- placement ----

    public void alignSelectedShape() {
        ImageShapeView shape = getCurrentShape();
        if (shape == null) {
            return;
        }
        TattooMainActivity activity = activity();
        if (activity != null) {
            activity.recordShapeHistory(shape);
        }
        shape.setX((getWidth() - shape.getShapeWidth()) / 2f);
        shape.setY((getHeight() - shape.getShapeHeight()) / 2f);
        invalidate();
    }

    public void alignSelectedText() {
        TextLayer text = getCurrentText();
        if (text == null) {
            return;
        }
        TattooMainActivity activity = activity();
        if (activity != null) {
            activity.recordTextHistory(text);
        }
        text.setX((getWidth() - text.layerWidth) / 2f);
        text.setY((getHeight() - text.layerHeight) / 2f);
        invalidate();
    }

    /**
     * While isolating, only the layers with these references are shown (for rendering them
     * alone); isolateLayers(null, false) shows the others again.
     */
    public void isolateLayers(ArrayList<String> references, boolean isolate) {
        if (isolate) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                String reference = child instanceof TextLayer ? ((TextLayer) child).textReference
                        : child instanceof ImageShapeView ? ((ImageShapeView) child).shapeReference : null;
                if (references == null || !references.contains(reference)) {
                    if (child.getVisibility() == VISIBLE) {
                        child.setVisibility(INVISIBLE);
                        isolatedHidden.add(child);
                    }
                }
            }
        } else {
            for (View child : isolatedHidden) {
                child.setVisibility(VISIBLE);
            }
            isolatedHidden.clear();
        }
    }

    /**
     * Render mode draws the layers without selection frames, with their bitmaps made scale times
     * larger (for export). It only marks the layers: it may run off the main thread.
     */
    public void setRenderMode(boolean enabled, float scale) {
        for (ImageShapeView shape : shapes.values()) {
            shape.renderScaled = enabled;
            shape.renderScale = scale;
            shape.needsRedraw = true;
            shape.postInvalidate();
        }
        for (TextLayer text : texts.values()) {
            text.renderScaled = enabled;
            text.renderScale = scale;
            text.markDirty();
        }
    }

    /** Lays out and redraws every layer again. */
    public void refreshCanvas() {
        for (ImageShapeView shape : shapes.values()) {
            shape.markDirty();
            shape.requestLayout();
        }
        for (TextLayer text : texts.values()) {
            text.markDirty();
            text.requestLayout();
        }
        requestLayout();
        invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (needsRefresh && oldw > 0 && oldh > 0 && w > 0 && h > 0) {
            float scaleX = (float) w / oldw;
            float scaleY = (float) h / oldh;
            for (ImageShapeView shape : shapes.values()) {
                shape.setX(shape.getX() * scaleX);
                shape.setY(shape.getY() * scaleY);
                shape.shapeWidth *= scaleX;
                shape.shapeHeight *= scaleY;
                shape.markDirty();
                shape.requestLayout();
            }
            for (TextLayer text : texts.values()) {
                text.setX(text.getX() * scaleX);
                text.setY(text.getY() * scaleY);
                text.scaleBy(Math.min(scaleX, scaleY));
            }
            needsRefresh = false;
        }
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchTarget = null;
            SnapRotationView selected = getSelectedComponent();
            if (selected != null && selected.getVisibility() == VISIBLE
                    && selected.accept(new TouchData(event, selected))) {
                touchTarget = selected;
            } else {
                for (int i = getChildCount() - 1; i >= 0; i--) {
                    View child = getChildAt(i);
                    if (child == selected || !(child instanceof SnapRotationView) || child.getVisibility() != VISIBLE) {
                        continue;
                    }
                    if (((SnapRotationView) child).accept(new TouchData(event, child))) {
                        touchTarget = (SnapRotationView) child;
                        break;
                    }
                }
            }
            if (touchTarget == null) {
                selectText(-1);
                selectShape(-1);
                return true;
            }
            return true;
        }
        if (touchTarget != null) {
            touchTarget.accept(new TouchData(event, touchTarget));
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchTarget = null;
            }
        }
        return true;
    }
}
