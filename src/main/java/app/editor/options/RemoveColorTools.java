/*
 * A toolbar for a list of ColorTolerance entries that belong to the active image shape. It keeps a
 * current index and a numbered swatch showing that entry's colour. The add, remove, next and
 * previous buttons edit or move through the list held by the listener, which must be an
 * OptionEditFragment.EditorBridge. They then call the bridge's removeTools to select an entry and
 * the bridge's refresh. Tapping the swatch opens a colour dialog. The pick button swaps panels and
 * places the activity's colour picker over the shape. Without a listener, every button except the
 * swatch does nothing.
 */
package app.editor.options;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import app.tattoo.ui.ColorPickerDialog2;
import app.editor.OptionEditFragment;
import app.shape.ColorPickerView;
import app.shape.ImageShapeView;

import jalteno.tattoomaker.fonttattoodesign.R;

public class RemoveColorTools extends LinearLayout {
    public ActionListener listener = null;
    /**
     * A zero-based position in the bridge's colour list. The swatch shows it one-based.
     */
    public int currIndex = 0;
    public ColorSwatch colorView;

    public RemoveColorTools(Context context, int initColor) {
        super(context);
        inflate(getContext(), R.layout.tattoo_remove_color_tools, this);

        colorView = new ColorSwatch(getContext(), 1, initColor, null, false);
        // Sets the flag directly, then calls invalidate so the swatch redraws highlighted.
        colorView.highlighted = true;
        colorView.invalidate();

        ((ViewGroup) findViewById(R.id.remCol_cHolder)).addView(colorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        colorView.setOnColorNotifyChange(new ColorSwatch.ColorNotifyListener() {
        });

        // The dialog opens at the swatch's current colour, and the chosen colour is written only
        // to the swatch, not to the bridge's list.
        colorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog2 dialog2 = new ColorPickerDialog2(v.getContext(), colorView.getDisplayColor(), new ColorPickerDialog2.ColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        colorView.setDisplayColor(color);
                    }
                });

                dialog2.show();
            }
        });

        findViewById(R.id.remCol_pick).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener must be an EditorBridge, or this cast throws
                    // ClassCastException. Nothing happens if the activity has no colour picker.
                    OptionEditFragment.EditorBridge bridge = (OptionEditFragment.EditorBridge) listener;
                    if (bridge.fragment.activity.colorPicker != null) {
                        ((OptionEditFragment.EditorBridge) listener).primaryPanel.setVisibility(GONE);
                        ((OptionEditFragment.EditorBridge) listener).secondaryPanel.setVisibility(GONE);
                        ((OptionEditFragment.EditorBridge) listener).pickPanel.setVisibility(VISIBLE);
                        ColorPickerView pick = bridge.fragment.activity.colorPicker;
                        // The bounds come from the shape's position plus its size. For example, x
                        // 50, y 80, width 200 and height 100 give (50,80,250,180), whose centre is
                        // (150,130).
                        RectF shapeBounds = new RectF(bridge.fragment.getActiveShape().getX(), bridge.fragment.getActiveShape().getY(), bridge.fragment.getActiveShape().getX() + bridge.fragment.getActiveShape().getShapeWidth(), bridge.fragment.getActiveShape().getY() + bridge.fragment.getActiveShape().getShapeHeight());
                        ImageShapeView shape = bridge.fragment.getActiveShape();
                        // Place the picker at the centre of the shape and sample the color there
                        pick.bounds = new RectF();
                        pick.bounds.set(shapeBounds);
                        pick.image = shape;
                        // The centre is truncated to int for the touch point, then sampled with
                        // pickColor to set pickedColor before the picker is shown.
                        pick.touchPoint.set((int) shapeBounds.centerX(), (int) shapeBounds.centerY());
                        Point point = pick.touchPoint;
                        pick.pickedColor = pick.pickColor(point.x, point.y);
                        pick.setVisibility(VISIBLE);
                        if (pick.image != null) {
                            pick.image.setRotationFreezeState(true, true, true);
                        }
                    }
                }
            }
        });

        findViewById(R.id.remCol_add).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    OptionEditFragment.EditorBridge bridge = (OptionEditFragment.EditorBridge) listener;
                    // Each add appends a white entry with tolerance 100, marks the shape dirty,
                    // selects the new last index (size - 1) and refreshes.
                    bridge.colors.add(new ImageShapeView.ColorTolerance(Color.WHITE, 100));


                    bridge.fragment.getActiveShape().markDirty();
                    bridge.removeTools.selectIndex(bridge.colors, bridge.colors.size() - 1);
                    bridge.refresh();
                }
            }
        });
        findViewById(R.id.remCol_remove).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    OptionEditFragment.EditorBridge bridge = (OptionEditFragment.EditorBridge) listener;
                    // At least one entry always remains, and an entry is removed only when the
                    // current index is in range. Selection then moves back one, clamped at 0. For
                    // example, removing index 2 of 3 selects 1; removing index 0 stays at 0, which
                    // now holds the former entry 1.
                    if (bridge.colors.size() > 1) {
                        if (bridge.removeTools.getCurrIndex() < bridge.colors.size()) {
                            bridge.colors.remove(bridge.removeTools.getCurrIndex());

                            bridge.fragment.getActiveShape().markDirty();
                            bridge.removeTools.selectIndex(bridge.colors, Math.max(bridge.removeTools.getCurrIndex() - 1, 0));
                            bridge.refresh();
                        }
                    }
                }
            }
        });

        findViewById(R.id.remCol_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    OptionEditFragment.EditorBridge bridge = (OptionEditFragment.EditorBridge) listener;
                    // Stops at the last entry. With size 3 and index 2, 3 < 3 fails, so nothing
                    // moves.
                    if (bridge.removeTools.getCurrIndex() + 1 < bridge.colors.size()) {
                        bridge.removeTools.selectIndex(bridge.colors, bridge.removeTools.getCurrIndex() + 1);
                        bridge.refresh();
                    }
                }
            }
        });

        findViewById(R.id.remCol_prev).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    OptionEditFragment.EditorBridge bridge = (OptionEditFragment.EditorBridge) listener;
                    // Stops at the first entry, so index 0 never goes negative.
                    if (bridge.removeTools.getCurrIndex() - 1 >= 0) {
                        bridge.removeTools.selectIndex(bridge.colors, bridge.removeTools.getCurrIndex() - 1);
                        bridge.refresh();
                    }
                }
            }
        });
    }


    /**
     * The index and the swatch number are set even when out of range. The colour changes only when
     * index < size, so an empty list keeps the old colour.
     */
    public void selectIndex(ArrayList<ImageShapeView.ColorTolerance> targetMatches, int index) {
        currIndex = index;
        if (colorView != null) {
            colorView.setNumberToView(currIndex + 1);
        }

        if (targetMatches.size() > currIndex) {
            setCurrColor(targetMatches.get(currIndex).color);
        }
    }

    public int getCurrIndex() {
        return currIndex;
    }

    /**
     * Skips setDisplayColor when the swatch already shows this colour.
     */
    public void setCurrColor(int color) {
        if (colorView.getDisplayColor() != color) {
            colorView.setDisplayColor(color);
        }
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Declares no methods. The buttons cast the listener to OptionEditFragment.EditorBridge to
     * reach the colour list and panels.
     */
    public interface ActionListener {

    }
}
