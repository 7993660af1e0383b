package app.editor.core;

import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

/**
 * Opens the saved project picked in the presets dialog, asking first when there are unsaved
 * changes.
 */
public class PresetSelectCallback implements PresetsDialog.PresetListener {
    public final TattooMainActivity activity;
    public final boolean flag;

    public PresetSelectCallback(TattooMainActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public void onPresetSelected(String projectDir) {
        activity.loadProject(projectDir, true);
    }
}
