/*
 * Checks the editor right after Steps.newDesign opens it from the home screen: the canvas size and
 * tool tabs, adding a text and undoing it, and a quote returned from the browser replacing the
 * selected text.
 */
package jalteno.tattoomaker.fonttattoodesign;

import host.Steps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.editor.core.history.HistoryManager;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooOptionUi;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class TattooMainActivityTest {

    private TattooMainActivity activity;

    /** Opens the editor as the user does: the home screen's new-design button. */
    @Before
    public void openEditor() {
        activity = Steps.newDesign().get();
    }

    @Test
    public void projectOpensOnACanvasWithTheToolTabs() {
        // A new design gets a 1000×800 background.
        assertEquals(1000, activity.backgroundInfo.imageWidth);
        assertEquals(800, activity.backgroundInfo.imageHeight);
        // The working area keeps the background's 5:4 shape.
        int width = activity.workingArea.getLayoutParams().width;
        int height = activity.workingArea.getLayoutParams().height;
        assertTrue(width > 0);
        // Height is width × 4 / 5 within 1 px; a 900 px area, for example, should be 720 px high.
        assertEquals(width * 4 / 5, height, 1);
        assertTrue(activity.toolsFragment.isAdded());
        assertNotNull(activity.findViewById(R.id.themeTabButton));
        assertNotNull(activity.findViewById(R.id.textTabButton));
        assertNotNull(activity.findViewById(R.id.shapeTabButton));
        assertNotNull(activity.findViewById(R.id.bgTabButton));
        assertNotNull(activity.findViewById(R.id.effectsTabButton));
    }

    @Test
    public void addTextCreatesASelectedLayerThatUndoRemoves() {
        // Action 1 adds a text layer and selects it.
        activity.doAction(1, HistoryManager.EditType.unspecified);
        assertEquals(1, activity.canvasView.texts.size());
        assertTrue(activity.canvasView.selectedTextId != -1);
        assertTrue(activity.findViewById(R.id.action_undo).isEnabled());
        activity.findViewById(R.id.action_undo).performClick();
        assertEquals(0, activity.canvasView.texts.size());
    }

    @Test
    public void quoteFromTheBrowserReplacesTheSelectedText() {
        activity.doAction(1, HistoryManager.EditType.unspecified);
        // The text tab offers Quotes for the selected text too.
        ViewGroup selected = activity.toolsFragment.textFragment.tabView.findViewById(R.id.text_selected);
        assertEquals(View.VISIBLE, selected.getVisibility());
        for (int i = 0; i < selected.getChildCount(); i++) {
            // optionKind 2 marks the Quotes option among the selected-text options.
            if (((TattooOptionUi) selected.getChildAt(i)).optionKind == 2) {
                ((TattooOptionUi) selected.getChildAt(i)).clickArea.performClick();
            }
        }
        // The browser is started for a result with request code 12.
        assertEquals(12, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // The quote comes back in the quoteExported extra.
        Intent result = new Intent().putExtra("quoteExported", "Ink is forever");
        activity.onActivityResult(12, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        // With a text selected the user is asked; the second button (OK) reuses that text.
        ShadowDialog.getLatestDialog().findViewById(R.id.textView13).performClick();
        assertEquals(1, activity.canvasView.texts.size());
        assertEquals("Ink is forever", activity.canvasView.getCurrentText().text);
    }
}
