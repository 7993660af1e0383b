/*
 * Drives one HistoryManager through four records: a text entry, a shape entry, then a batch of a
 * background entry and a shape add. It then undoes them with pop, newest first, checking each
 * entry's histType, histData, histRef and its histGeo and histKeepGoing flags. It also checks the
 * sequence of undo-enabled states passed to the listener.
 */
package app.editor.core.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The editor's undo history: entries of text, shape and background actions come back newest
 * first; a batch links its entries so undo goes on through them; a move record is marked as
 * geometry; the undo button follows whether anything is left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HistoryManagerTest {

    @Test
    public void recordsAndUndoesTextShapeAndBackgroundEntries() {
        final ArrayList<Boolean> undoEnabled = new ArrayList<>();
        // The listener receives each undo-enabled state; the list keeps them in order so the first
        // and last can be compared at the end.
        HistoryManager history = new HistoryManager(undoEnabled::add);

        Bundle text = new Bundle();
        text.putString("textValue", "old");
        history.record(text, HistoryActionType.text_action, "t1");
        Bundle move = new Bundle();
        // A shape entry recorded with this key set comes back with histGeo true, as the second pop
        // checks.
        move.putBoolean("8PDnq", true);
        history.record(move, HistoryActionType.shape_action, "s1");
        history.beginBatch();
        history.record(new Bundle(), HistoryActionType.bg_action, "");
        // recordAdd stores a shape_create entry, which becomes the newest entry.
        history.recordAdd("s2", HistoryManager.EditType.shape);
        // The batch is ended by clearing the field directly.
        history.batching = false;

        assertEquals(4, history.size());
        Bundle last = history.current();
        assertEquals(HistoryActionType.shape_create, last.getSerializable("histType"));
        assertTrue(last.getBoolean("histKeepGoing"));
        // Inside the batch, only the later entry carries histKeepGoing; the first one has it
        // false.
        assertFalse(history.previous().getBoolean("histKeepGoing"));

        history.pop();
        assertEquals(HistoryActionType.bg_action, history.current().getSerializable("histType"));
        history.pop();
        assertTrue(history.current().getBoolean("histGeo"));
        assertEquals("s1", history.current().getString("histRef"));
        history.pop();
        assertEquals("old", history.current().getBundle("histData").getString("textValue"));
        assertFalse(history.current().getBoolean("histGeo"));
        // After four pops the history is empty: canUndo is false and current returns null.
        history.pop();

        assertFalse(history.canUndo());
        assertNull(history.current());
        // The first state sent is true, after the first record; the last is false, after the final
        // pop.
        assertTrue(undoEnabled.get(0));
        assertFalse(undoEnabled.get(undoEnabled.size() - 1));
    }
}
