/*
 * Tests PathRecorder, which keeps an ordered list of path commands next to an android Path and
 * reports size changes to a listener. The first test builds commands directly, undoes twice and
 * clears, then checks what remains, the rebuilt path's bounds and the sizes the listener saw. The
 * second test turns the commands into the token list, wraps it in the nested bundles a ShapeStack
 * reads, and checks that the restored mask gives the same tokens and layer fields.
 */
package app.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PathRecorderTest {

    /** The "PtD" token list as a shape's saveState writes it: fill type, then every command. */
    private static ArrayList<String> tokens(PathRecorder recorder) {
        // The list starts with "f" and the fill type, and each command then appends its own
        // strings to the same list. Two token lists are therefore equal only if the fill type and
        // the commands, in order, all match.
        ArrayList<String> out = new ArrayList<>(Arrays.asList("f", String.valueOf(recorder.fillType)));
        for (PathRecorder.PathCommand command : recorder.commands) {
            command.toStrings(out);
        }
        return out;
    }

    @Test
    public void undoReplaysWhatIsLeftAndDropsRoughQuadsWithTheirStart() {
        PathRecorder recorder = new PathRecorder();
        final List<Integer> sizes = new ArrayList<>();
        // Each reported size is collected so that the whole sequence can be checked once, after
        // the undos and the clear.
        recorder.listener = new PathRecorder.PathListener() {
            @Override
            public void onPathSizeChanged(int size) {
                sizes.add(size);
            }
        };
        recorder.addRect(0, 0, 4, 4, Path.Direction.CW);
        // These commands go straight into the list, so they are built as inner-class instances
        // bound to this recorder.
        recorder.commands.add(recorder.new LineCommand(1, 2, true));
        recorder.commands.add(recorder.new QuadCommand(3, 4, 5, 6, true));
        recorder.commands.add(recorder.new QuadCommand(7, 8, 9, 10, false));
        recorder.addRect(10, 10, 20, 30, Path.Direction.CW);

        // The first undo takes off the last rect (5 commands to 4). The second takes off the
        // false-flagged quad together with the true-flagged quad before it (4 to 2), which leaves
        // the first rect and the line.
        recorder.undo();
        assertEquals(4, recorder.commands.size());
        recorder.undo();
        assertEquals(2, recorder.commands.size());
        assertTrue(recorder.commands.get(1) instanceof PathRecorder.LineCommand);
        RectF bounds = new RectF();
        recorder.path.computeBounds(bounds, true);
        // The bounds equal the first rect alone, so the Path was rebuilt from the commands that
        // remain. The line to (1, 2) lies inside 0..4 and does not widen the bounds.
        assertEquals(new RectF(0, 0, 4, 4), bounds);

        recorder.clear();
        assertTrue(recorder.isEmpty());
        assertEquals(Arrays.asList(1, 2, 0), sizes);
    }

    @Test
    public void masksSurviveSaveAndRestoreThroughABundle() {
        PathRecorder recorder = new PathRecorder();
        // A non-zero fill type makes the restore of the fill type a real check.
        recorder.fillType = 1;
        // The 1.5f coordinate checks that fractional values survive the round trip through
        // strings.
        recorder.commands.add(recorder.new LineCommand(1.5f, 2, true));
        recorder.commands.add(recorder.new LineCommand(3, 4, false));
        recorder.commands.add(recorder.new QuadCommand(5, 6, 7, 8, true));
        recorder.commands.add(recorder.new CircleCommand(10, 11, 12));
        recorder.commands.add(recorder.new OvalCommand(new RectF(1, 2, 3, 4)));
        recorder.addRect(0, 0, 20, 10, Path.Direction.CCW);
        ArrayList<String> saved = tokens(recorder);

        // The layout mirrors a saved mask: the key "0" holds a layer bundle, and its "PtD" bundle
        // holds the token list. The other keys come back, per the asserts, as the bounds (four
        // strings), the scale (a string) and the index.
        Bundle pathData = new Bundle();
        pathData.putStringArrayList("PtD", saved);
        Bundle layer = new Bundle();
        layer.putBundle("PtD", pathData);
        layer.putStringArrayList("Ea", new ArrayList<>(Arrays.asList("0.0", "0.0", "50.0", "40.0")));
        layer.putString("Ew", "2.5");
        layer.putInt("Eb", 3);
        layer.putBoolean("Ef", true);
        Bundle masks = new Bundle();
        masks.putBundle("0", layer);

        ShapeStack restored = new ShapeStack(masks);
        assertEquals(1, restored.getCount());
        PathLayer mask = restored.getLast();
        assertEquals(saved, tokens(mask.path));
        assertEquals(2.5f, mask.scale, 0f);
        assertEquals(3, mask.index);
        assertEquals(new RectF(0, 0, 50, 40), mask.bounds);
    }
}
