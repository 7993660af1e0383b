package app.editor.core.history;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * The editor's undo history (the activity's historyManager). Each entry is a Bundle with the keys
 * histType (HistoryActionType), histRef (layer reference, "" for the background), histData (the
 * state to go back to), histGeo (histData holds only a move/resize, marked "8PDnq" by the shape),
 * histKeepGoing (undo goes on with the entry before; set on every entry of a batch but its first)
 * and histLayId (child index of a deleted layer, -1 when not known).
 */
public class HistoryManager {

    /** What an editor action works on; also the layer kind of a history entry. */
    public enum EditType {
        unspecified, bg, text, shape, multiple
    }

    /** Told whether undo is possible after every change of the history. */
    public interface HistoryCallback {
        void setUndoEnabled(Boolean enabled);
    }

    public final HistoryCallback callback;
    public final ArrayList<Bundle> entries = new ArrayList<>();
    /** While true, every entry recorded after the first one is linked to the one before it. */
    public boolean batching;
    /** Entries recorded since beginBatch. */
    public int batchCount;
    /** Version of the history at the last save, and now; they differ when there is unsaved work. */
    public String lastSavedState;
    public String currentState;
    public int version;

    public HistoryManager(HistoryCallback callback) {
        this.callback = callback;
    }

    public boolean hasChanges() {
        return !entries.isEmpty();
    }

    /** A new version string, and the undo button follows the entry count. */
    public void updateState() {
        currentState = String.valueOf(++version);
        if (callback != null) {
            callback.setUndoEnabled(canUndo());
        }
    }

    public void beginBatch() {
        batching = true;
        batchCount = 0;
    }

    public void record(Bundle data, HistoryActionType type, String reference) {
        record(data, type, reference, -1);
    }

    public void record(Bundle data, HistoryActionType type, String reference, int layerIndex) {
        Bundle entry = new Bundle();
        entry.putSerializable("histType", type);
        entry.putString("histRef", reference);
        if (data != null) {
            entry.putBundle("histData", data);
            entry.putBoolean("histGeo", data.getBoolean("8PDnq"));
        }
        entry.putBoolean("histKeepGoing", batching && batchCount > 0);
        entry.putInt("histLayId", layerIndex);
        if (batching) {
            batchCount++;
        }
        entries.add(entry);
        updateState();
    }

    /** A layer was added: undo removes it again. */
    public void recordAdd(String reference, EditType type) {
        record(null, type == EditType.text ? HistoryActionType.text_create : HistoryActionType.shape_create, reference);
    }

    public boolean canUndo() {
        return !entries.isEmpty();
    }

    public Bundle current() {
        return entries.isEmpty() ? null : entries.get(entries.size() - 1);
    }

    public Bundle previous() {
        return entries.size() < 2 ? null : entries.get(entries.size() - 2);
    }

    public int size() {
        return entries.size();
    }

    public void pop() {
        if (!entries.isEmpty()) {
            entries.remove(entries.size() - 1);
            updateState();
        }
    }
}
