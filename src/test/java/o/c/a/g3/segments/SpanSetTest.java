/*
 * Checks SpanSet, the list of Marker ranges behind fonts for parts of the text, and
 * TattooTextSelector, which turns the selected ranges into FontSpan spans on its own text. spans
 * prints each marker as start-end:value, so a whole set is compared as one list of strings.
 */
package o.c.a.g3.segments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.Spanned;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.common.main.fontpicker.FontSpan;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooTextSelector;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpanSetTest {

    private static List<String> spans(SpanSet set) {
        List<String> out = new ArrayList<>();
        for (Marker m : set.segments) {
            out.add(m.span.start + "-" + m.span.end + ":" + m.value);
        }
        return out;
    }

    @Test
    public void insertDropsCoveredMarkersAndCutOutSplits() {
        SpanSet set = new SpanSet();
        set.insertMarker(new Marker(0, 4, 1));
        set.insertMarker(new Marker(6, 9, 2));
        set.insertMarker(new Marker(3, 3, 7));
        set.insertMarker(new Marker(5, 10, 3));
        // The empty marker is ignored; [6,9] is covered by [5,10]; the newest stays last.
        assertEquals(List.of("0-4:1", "5-10:3"), spans(set));
        // The last marker, 5 to 10, is 5 characters long.
        assertTrue(set.lastLengthIs(5));

        // Cutting out 2 to 7 trims 0..4 to 0..2 and 5..10 to 7..10, and the trimmed markers then
        // show the value 0.
        set.cutOut(2, 7);
        assertEquals(List.of("0-2:0", "7-10:0"), spans(set));
    }

    @Test
    public void eachPickedFontCoversItsSelectedCharacters() {
        TattooTextSelector selector = new TattooTextSelector(RuntimeEnvironment.getApplication());
        selector.setSelectableText("Tattoo");
        selector.selectionStart = 1;
        selector.selectionEnd = 3;
        selector.setFontToSelected("fonts/first.ttf");
        selector.selectionStart = 2;
        selector.selectionEnd = 6;
        // The second range, 2 to 6, overlaps the first, 1 to 3, yet both FontSpans keep their own
        // ranges in the text, and the id list ends with the newest font.
        selector.setFontToSelected("fonts/second.ttf");

        Spanned text = (Spanned) selector.getText();
        FontSpan[] fonts = text.getSpans(0, text.length(), FontSpan.class);
        assertEquals(2, fonts.length);
        assertEquals(1, text.getSpanStart(fonts[0]));
        assertEquals(3, text.getSpanEnd(fonts[0]));
        assertEquals(2, text.getSpanStart(fonts[1]));
        assertEquals(6, text.getSpanEnd(fonts[1]));
        assertEquals("fonts/second.ttf", selector.getFontsIds().last().tag.name);
    }
}
