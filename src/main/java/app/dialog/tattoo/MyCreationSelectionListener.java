/*
 * Stores the adapter's current selection on the activity and keeps the select-all box in sync with
 * it.
 */
package app.dialog.tattoo;

import java.util.ArrayList;

import app.tattoo.adapter.CreationAdapter;
import jalteno.fonttattoo.tattoodesign.activity.TattooMyCreationActivity;

public class MyCreationSelectionListener implements CreationAdapter.CreationListener {
    public final TattooMyCreationActivity activity;

    public MyCreationSelectionListener(TattooMyCreationActivity tattooMyCreationActivity) {
        this.activity = tattooMyCreationActivity;
    }

    public void onSelectionChanged(ArrayList<String> selection) {
        this.activity.selectedPaths = selection;
        // The box is checked when the selection count equals the number of creations, e.g. 3 of 3,
        // and also 0 of 0.
        this.activity.selectAllCheckBox.setChecked(this.activity.creationPaths.size() == this.activity.selectedPaths.size());
    }
}
