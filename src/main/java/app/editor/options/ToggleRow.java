/*
 * A row inflated from a layout, with a text label, a switch and a pro icon. The constructor sets
 * the starting state before attaching the listener, so that first setChecked does not reach it.
 * Later changes go to whichever listener was set last.
 */
package app.editor.options;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import jalteno.tattoomaker.fonttattoodesign.R;

public class ToggleRow extends LinearLayout {
    public TextView labelView;
    public SwitchCompat toggle;
    public ImageView proIcon;

    public ToggleRow(Context context, boolean defaultState, CompoundButton.OnCheckedChangeListener listener) {
        super(context);
        inflate(getContext(), R.layout.tattoo_option_toggle, this);
        toggle = findViewById(R.id.toggle_handle);
        labelView = findViewById(R.id.toggle_action_label);
        proIcon = findViewById(R.id.gradient_color_pro);

        toggle.setChecked(defaultState);
        // A null listener leaves none attached. setOnCheckedChange can add or replace one later.
        if (listener != null)
            toggle.setOnCheckedChangeListener(listener);

    }

    public boolean getState() {
        return toggle.isChecked();
    }

    public void setOnCheckedChange(CompoundButton.OnCheckedChangeListener listener) {
        toggle.setOnCheckedChangeListener(listener);
    }

    /**
     * GONE also removes the space the icon takes in the row.
     */
    public void setProVisibility(boolean visible) {
        proIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setToggleLabel(String text) {
        labelView.setText(text);
    }
}
