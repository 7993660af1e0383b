/*
 * Drives the text tools of the design editor under Robolectric on a 360x800dp screen, each test
 * starting from a new design opened through Steps.newDesign. Most tests press options of the text
 * tab through tap. tap searches the tab's view tree for a visible TattooOptionUi with the given
 * action id, clicks it, then lets the main looper run so that posted work and dialogs settle.
 * Results are read back from the canvas's current TextLayer, the latest dialog, fragments found by
 * tag, default shared preferences and files under external storage. The last two tests build
 * TextLayer and SpanSet objects directly, without the UI.
 */
package jalteno.tattoomaker.fonttattoodesign;

import host.Steps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

import app.editor.OptionEditFragment;
import app.editor.core.BundleJsonConverter;
import app.editor.options.AppConstants;
import app.editor.options.SliderView;
import app.editor.options.TextureSelectorView;
import app.filepicker.FilePickerDialog;
import app.fontpicker.FontDialogFragment;
import app.fontpicker.FontItem;
import app.fontpicker.FontListFragment;
import app.tattoo.canvas.TextLayer;
import app.tattoo.ui.ColorPickerDialog2;
import app.tattoo.ui.GradientDialog;
import app.tattoo.ui.TextStylesDialog;
import jalteno.fonttattoo.tattoodesign.subscribe.TattooSubscribeActivity;
import jalteno.tattoomaker.fonttattoodesign.controls.TattooSegmentedSelector;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooOptionUi;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooTextSelector;
import o.c.a.g3.segments.Marker;
import o.c.a.g3.segments.SpanSet;

/** Text on the design, started from the text tab's options as the user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class TextJobsTest {

    TattooMainActivity activity;

    @Before
    public void openEditor() {
        activity = Steps.newDesign().get();
    }

    void idle() {
        // Advances the paused main looper by one second of virtual time, so runnables posted with
        // a delay up to that also run; a plain idle() would only run what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the text tab's option with this action id. */
    void tap(int kind) {
        // The search starts at the text fragment's tab view, so only options placed on the text
        // tab can match.
        View option = find(activity.toolsFragment.textFragment.tabView, kind);
        // Failing here names the missing id, which says more than a ClassCastException or
        // NullPointerException on the cast below.
        assertNotNull("no text option " + kind, option);
        ((TattooOptionUi) option).clickArea.performClick();
        idle();
    }

    /**
     * Depth-first, in child order, returns the first TattooOptionUi whose optionKind matches and
     * whose direct parent is visible, or null. An option whose parent is hidden is skipped and the
     * search goes on, so an id that sits in both a hidden and a shown row resolves to the shown
     * one. Only the direct parent's visibility is checked, not that of further ancestors.
     */
    static View find(View view, int kind) {
        if (view instanceof TattooOptionUi && ((TattooOptionUi) view).optionKind == kind
                && ((View) view.getParent()).getVisibility() == View.VISIBLE) {
            return view;
        }
        // A view that is not a match is searched child by child only when it is a ViewGroup; a
        // leaf view ends that branch with null.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The layer selected on the canvas; after an add or a duplicate this is the new layer, which
     * the tests below rely on.
     */
    TextLayer text() {
        return activity.canvasView.getCurrentText();
    }

    /**
     * Option 3 opens the words editor; the text is replaced in its field and confirmed with OK,
     * then the looper runs so the layer is updated before the caller reads it.
     */
    void editText(String words) {
        tap(3);
        // The EditText carries the id text_editor_dialog; climbing to its root view gives one
        // place from which the dialog's buttons can also be looked up.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.text_editor_dialog).getRootView();
        EditText input = dialog.findViewById(R.id.text_editor_dialog);
        input.setText(words);
        dialog.findViewById(R.id.Edit_text_Ok).performClick();
        idle();
    }

    @Test
    public void addTextThenEditItsWords() {
        // Option 1 adds one text layer and records an undo step, as the next two asserts check.
        tap(1);
        assertEquals(1, activity.canvasView.texts.size());
        assertTrue(activity.historyManager.canUndo());
        editText("ink");
        assertEquals("ink", text().text);
        // Case toggle, then OK.
        tap(3);
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.text_editor_dialog).getRootView();
        // The switch turns the field's "ink" into "INK" before OK, so the layer gets the changed
        // case.
        dialog.findViewById(R.id.Edit_text_switch).performClick();
        dialog.findViewById(R.id.Edit_text_Ok).performClick();
        assertEquals("INK", text().text);
        // Clear then OK leaves the words as they are.
        tap(3);
        dialog = ShadowDialog.getLatestDialog().findViewById(R.id.text_editor_dialog).getRootView();
        dialog.findViewById(R.id.Edit_text_Clear).performClick();
        assertEquals("", ((EditText) dialog.findViewById(R.id.text_editor_dialog)).getText().toString());
        dialog.findViewById(R.id.Edit_text_Ok).performClick();
        assertEquals("INK", text().text);
        // 300 characters or more get the small size, left aligned, wrapped at 90% of the canvas.
        editText(new String(new char[300]).replace('\0', 'a'));
        assertEquals(22f, text().textSize, 0.01f);
        assertEquals(Gravity.LEFT, text().textAlign);
        // The wrap width in whole pixels, truncated as the int field requires: with a container
        // 1000 px wide, (int) (1000 * 0.9f) gives 900.
        assertEquals((int) (TattooMainActivity.canvasInfo.getContainerWidth() * 0.9f), text().max);
    }

    @Test
    public void duplicateBringToFrontCentreAndDelete() {
        tap(1);
        TextLayer first = text();
        // Putting the original at x 0 makes the later centring visible; a layer that was already
        // centred would pass that check without any change.
        first.setX(0);
        // Option 14 duplicates the selected layer and selects the copy, so text() now returns a
        // different object with the same words.
        tap(14);
        assertEquals(2, activity.canvasView.texts.size());
        TextLayer copy = text();
        assertFalse(copy == first);
        assertEquals(first.text, copy.text);
        // Reselects the original by its layerId, so options 26, 44 and 0 act on it rather than on
        // the copy.
        activity.canvasView.selectText(first.layerId);
        tap(26);
        // The last child index means the original is now drawn above every other child of the
        // canvas.
        assertEquals(activity.canvasView.getChildCount() - 1, activity.canvasView.indexOfChild(first));
        tap(44);
        // Centred horizontally means x is half of the free width, (canvas width - layer width) /
        // 2, within one pixel for rounding.
        assertEquals((activity.canvasView.getWidth() - first.layerWidth) / 2f, first.getX(), 1f);
        // Option 0 deletes the selected layer, the original, so only the copy is left in the texts
        // map.
        tap(0);
        assertEquals(1, activity.canvasView.texts.size());
        assertTrue(activity.canvasView.texts.containsValue(copy));
    }

    /**
     * Adds a text, gives it words and opens the font dialog with option 8. The dialog is looked up
     * by the tag item_font_dialog, so the method returns null if no dialog was shown under that
     * tag.
     */
    FontDialogFragment openFonts(String words) {
        tap(1);
        editText(words);
        tap(8);
        return (FontDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("item_font_dialog");
    }

    /** The font list of a tab, shown as the user swipes to it. */
    static FontListFragment page(FontDialogFragment dialog, int tab) {
        // Switching pages and idling lets the pager create that page's fragment. The loop below
        // then picks the fragment whose section_number argument matches, because the child
        // fragment manager can also hold neighbouring pages.
        dialog.pager.setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        for (androidx.fragment.app.Fragment f : dialog.getChildFragmentManager().getFragments()) {
            if (f instanceof FontListFragment && f.getArguments().getInt("section_number") == tab) {
                return (FontListFragment) f;
            }
        }
        // A missing page fails the test with the tab's number instead of returning null.
        throw new AssertionError("no font tab " + tab);
    }

    /**
     * Builds the row straight from the adapter, as the list would, so a row can be clicked without
     * laying out the ListView; no view is passed for reuse, so each call makes a new one.
     */
    static View row(FontListFragment page, int position) {
        return page.adapter.getView(position, null, page.listView);
    }

    /**
     * The recent-font list kept in default preferences under last_fonts, or an empty string when
     * nothing has been saved.
     */
    static String recent(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("last_fonts", "");
    }

    @Test
    public void aFontChosenForPartOfTheTextGoesToThatPartOnOk() {
        FontDialogFragment dialog = openFonts("tattoo");
        TattooTextSelector sample = dialog.dialogView.findViewById(R.id.textFont);
        assertEquals("tattoo", sample.getText().toString());
        FontListFragment bundled = page(dialog, 0);
        assertEquals(1, bundled.adapter.getItem(0).type); // the "Basic" folder's header
        FontItem font = bundled.adapter.getItem(1);
        // The handles around "tat".
        sample.selectionStart = 0;
        sample.selectionEnd = 3;
        // Clicking the row only picks the font for the sample's selection; the layer changes on
        // OK, and Cancel leaves it untouched, as the next test shows.
        row(bundled, 1).performClick();
        dialog.dialogView.findViewById(R.id.font_dialog_ok).performClick();
        idle();
        // The newest marker is last in the layer's SpanSet; it must span characters 0 to 3 and
        // name the font by its asset path.
        Marker marker = text().getFonts().last();
        assertEquals(0, marker.span.start);
        assertEquals(3, marker.span.end);
        assertEquals(font.path, marker.tag.name);
        // A chosen font goes to the front of the recent list.
        assertTrue(recent(activity).startsWith(font.path));
        // Editing the words keeps the font on its characters.
        editText("tat");
        assertEquals(font.path, text().getFonts().last().tag.name);
    }

    @Test
    public void fontsPastTheFreeOnesOpenTheSubscribeScreen() {
        FontDialogFragment dialog = openFonts("tattoo");
        // A free font then Cancel: nothing changes.
        row(page(dialog, 0), 1).performClick();
        dialog.dialogView.findViewById(R.id.font_dialog_cancel).performClick();
        idle();
        assertTrue(text().getFonts().segments.isEmpty());
        // Opening the dialog again gives a new fragment, so it is found by its tag once more.
        tap(8);
        dialog = (FontDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("item_font_dialog");
        // Row 3 of the bundled tab lies past the free fonts. Picking it starts the subscribe
        // activity instead of choosing the font, so OK afterwards still leaves the layer with no
        // font ranges.
        row(page(dialog, 0), 3).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TattooSubscribeActivity.class.getName(), next.getComponent().getClassName());
        dialog.dialogView.findViewById(R.id.font_dialog_ok).performClick();
        assertTrue(text().getFonts().segments.isEmpty());
    }

    @Test
    public void searchFindsFontsByName() throws Exception {
        FontListFragment bundled = page(openFonts("tattoo"), 0);
        bundled.searchField.setText("dejavuse");
        // The sleep and the looper run give the search, which does not filter at once, time to
        // finish. The lower-case query "dejavuse" matches only "DejaVuSerif", so the match ignores
        // case.
        Thread.sleep(300);
        idle();
        assertEquals(1, bundled.adapter.getCount());
        assertEquals("DejaVuSerif", bundled.adapter.getItem(0).name);
    }

    @Test
    public void recentFontsKeepTheTenLatest() {
        StringBuilder ten = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            // Ten paths, fonts/x/f0.ttf to f9.ttf, joined with the same three-character separator
            // that is split on below, so the stored list is already full before any pick.
            ten.append(i == 0 ? "" : "\u201a\u2017\u201a").append("fonts/x/f").append(i).append(".ttf");
        }
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("last_fonts", ten.toString()).commit();
        FontDialogFragment dialog = openFonts("tattoo");
        FontListFragment bundled = page(dialog, 0);
        // Picking a font puts its path first and pushes out the oldest entry: f9 drops off and f8
        // moves to tenth place, index 9.
        row(bundled, 1).performClick();
        String[] list = recent(activity).split("\u201a\u2017\u201a");
        assertEquals(10, list.length);
        assertEquals(bundled.adapter.getItem(1).path, list[0]);
        assertEquals("fonts/x/f8.ttf", list[9]);
        // The recent tab lists them, newest first.
        assertEquals(bundled.adapter.getItem(1).path, page(dialog, 2).adapter.getItem(0).path);
    }

    @Test
    public void userFontFolderAddedWithItsFontsThenRemovedFromItsHeader() throws Exception {
        // A folder on external storage holding one real font, copied from the bundled DejaVuSerif
        // asset, so the folder has a file to list.
        File folder = new File(Environment.getExternalStorageDirectory(), "myfonts");
        folder.mkdirs();
        try (InputStream in = activity.getAssets().open("fonts/Basic/DejaVuSerif.ttf");
             FileOutputStream out = new FileOutputStream(new File(folder, "serif.ttf"))) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KiB chunks until read returns no more bytes; the last chunk writes only
            // the n bytes that were actually read.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        // Tab 1 lists the user's own font folders.
        FontListFragment user = page(openFonts("tattoo"), 1);
        // Add a folder: the picker, opened on it, OK.
        user.changeDirsButton.performClick();
        FilePickerDialog picker = (FilePickerDialog) ShadowDialog.getLatestDialog();
        picker.openDirectory(folder.getPath());
        picker.findViewById(R.id.filepicker_ok).performClick();
        // After OK the folder shows as a header row titled with its path, followed by its font,
        // named after the file without its extension.
        assertEquals(folder.getPath(), user.adapter.getItem(0).title);
        assertEquals("serif", user.adapter.getItem(1).name);
        // Add font files: ticked in the picker, copied to the fonts folder.
        user.addFontsButton.performClick();
        picker = (FilePickerDialog) ShadowDialog.getLatestDialog();
        picker.openDirectory(folder.getPath());
        RecyclerView list = picker.findViewById(R.id.filepicker_list);
        // The picker's RecyclerView has no window to lay it out, so it is measured and laid out by
        // hand; otherwise it has no children and getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 500, 500);
        list.getChildAt(0).findViewById(R.id.item_check).performClick();
        picker.findViewById(R.id.filepicker_ok).performClick();
        // Ticked files are copied into the fonts folder under external storage, keeping their file
        // names.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "fonts/serif.ttf").exists());
        // Remove the folder from its header.
        row(user, 0).findViewById(R.id.deleteSection).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        for (int i = 0; i < user.adapter.getCount(); i++) {
            assertFalse(folder.getPath().equals(user.adapter.getItem(i).title));
        }
    }

    OptionEditFragment panel() {
        // The expanded option panel, found by the tag option_expand; it is null once the panel has
        // closed, as the slider test checks after Done.
        return (OptionEditFragment) activity.getSupportFragmentManager().findFragmentByTag("option_expand");
    }

    <T extends View> T control(Class<T> type) {
        // The first view of the given class among the panel's controls, found through the shared
        // Steps helper.
        return Steps.find(panel().controlsLayout, type);
    }

        @Test
    public void sliderPanelsChangeTheTextAndCancelPutsItBack() {
        tap(1);
        TextLayer text = text();
        // opacity, outline, shadow, 3D, letter spacing, line spacing
        int[][] moves = {{5, 40}, {9, 6}, {10, 8}, {11, 5}, {12, 20}, {13, 150}};
        for (int[] move : moves) {
            // The layer's bundle, printed as a string, serves as a snapshot of all its settings,
            // so one string comparison shows whether anything changed.
            String before = text.toBundle().toString();
            tap(move[0]);
            // A value set as if from the user's drag changes the layer at once, while the panel is
            // still open.
            control(SliderView.class).setValueFromUser(move[1]);
            assertFalse("panel " + move[0], before.equals(text.toBundle().toString()));
            // Cancel must restore exactly the snapshot taken before the panel opened, for each of
            // the six panels in turn.
            panel().cancelButton.performClick();
            idle();
            assertEquals("panel " + move[0], before, text.toBundle().toString());
        }
        // Done keeps the change: opacity stays at 30 and the panel is gone.
        tap(5);
        control(SliderView.class).setValueFromUser(30);
        panel().doneButton.performClick();
        idle();
        assertEquals(30, text.opacity);
        assertNull(panel());
    }

    @Test
    public void colourGradientAndAlignmentPanels() {
        tap(1);
        TextLayer text = text();
        tap(4);
        // The colour-options control is found by its class, AppConstants; its solid swatch opens
        // ColorPickerDialog2, whose positive button applies the chosen colour to the layer.
        control(AppConstants.class).solidSwatch.performClick();
        ColorPickerDialog2 picker = (ColorPickerDialog2) ShadowDialog.getLatestDialog();
        picker.colorPicker.setColor(Color.RED, 255);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.RED, text.textColor);
        panel().doneButton.performClick();
        idle();
        // The gradient maker's OK fills the text and keeps the gradient among the last five.
        tap(7);
        control(AppConstants.class).gradientSwatch.performClick();
        idle();
        ((GradientDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After the gradient maker's OK, the layer's fillType is 2 and it holds a gradient.
        assertEquals(2, text.fillType);
        assertNotNull(text.gradient);
        panel().doneButton.performClick();
        idle();
        // Replaces the fill, so that clicking the recent gradient below has something to change
        // back.
        text.setFill(1, Color.BLUE, null);
        tap(7);
        // The first child of the panel's second control row is taken as the most recent gradient;
        // clicking it brings fillType back to 2.
        View recent = ((ViewGroup) panel().controlsLayout.getChildAt(1)).getChildAt(0);
        recent.performClick();
        assertEquals(2, text.fillType);
        panel().doneButton.performClick();
        idle();
        tap(6);
        // The alignment control is driven through its listener; segment 0 gives left alignment.
        control(TattooSegmentedSelector.class).listener.onSegmentSelected(0);
        assertEquals(Gravity.LEFT, text.textAlign);
    }

    @Test
    public void textureFromTheGalleryFillsTheTextAndItsPanelSizesOrDropsIt() throws Exception {
        // Grants the storage read permission before the texture's select button is pressed.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(1);
        TextLayer text = text();
        tap(49);
        control(TextureSelectorView.class).selectButton.performClick();
        idle();
        // A 20x20 PNG in the cache folder is the image the pick result hands back.
        File image = new File(activity.getCacheDir(), "texture.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The select button started a GET_CONTENT request for a result; the test answers it with
        // RESULT_OK and the image's file URI.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        idle();
        // The picked image goes through a crop dialog first, and the crop's OK gives the layer its
        // texture source.
        ShadowDialog.getLatestDialog().findViewById(R.id.crop_ok).performClick();
        idle();
        assertTrue(text.textureSource.hasSource());
        // The crop's OK opened the texture panel again.
        TextureSelectorView texture = control(TextureSelectorView.class);
        control(SliderView.class).setValueFromUser(5);
        // The slider in the reopened texture panel sets textureSize directly, and the delete
        // button removes the texture source entirely, leaving it null.
        assertEquals(5, text.textureSize);
        texture.deleteButton.performClick();
        assertNull(text.textureSource);
    }

    @Test
    public void bezierMaskClipsTheTextOnDone() {
        tap(1);
        TextLayer text = text();
        // Option -16 shows the bezier view over the canvas and marks the layer as being edited.
        tap(-16);
        assertEquals(View.VISIBLE, activity.beziersView.getVisibility());
        assertTrue(text.bezierEditing);
        // Done ends the editing, stores the mask under BcR2 in the layer's savedState and leaves
        // at least one mask path.
        panel().doneButton.performClick();
        idle();
        assertFalse(text.bezierEditing);
        assertNotNull(text.savedState.getStringArrayList("BcR2"));
        assertFalse(text.bezierMaskPaths.isEmpty());
    }

    File stylesFolder() {
        // Saved text styles are folders under Quotes/textstyles on external storage.
        return new File(Environment.getExternalStorageDirectory(), "Quotes/textstyles");
    }

    @Test
    public void savedStyleIsAppliedToAnotherTextAndCanBeDeleted() throws Exception {
        tap(1);
        text().setFill(1, Color.GREEN, null);
        text().setStroke(4, Color.YELLOW);
        // Option 80 asks to save the current layer's look as a style; the files appear only after
        // the confirm, and not at once.
        tap(80);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File[] saved = null;
        // Polls up to 50 times, 100 ms apart (about five seconds), until a style folder exists
        // that also holds its thumb file, so the asserts below do not run before writing has
        // finished.
        for (int i = 0; i < 50 && (saved == null || saved.length == 0 || !new File(saved[0], "thumb").exists()); i++) {
            Thread.sleep(100);
            idle();
            saved = stylesFolder().listFiles(File::isDirectory);
        }
        // If the wait ran out with no folder, this line throws and the test fails.
        File style = saved[0];
        assertTrue(new File(style, "data.qc").exists());
        assertTrue(new File(style, "thumb").exists());
        // Another text takes the style and keeps its words.
        tap(1);
        editText("other");
        // Option 79 opens TextStylesDialog; its custom button loads the saved styles into the
        // grid.
        tap(79);
        TextStylesDialog styles = (TextStylesDialog) ShadowDialog.getLatestDialog();
        styles.loadCustomButton.performClick();
        assertEquals(1, styles.customStylesGrid.getChildCount());
        View item = styles.customStylesGrid.getChildAt(0);
        item.findViewById(R.id.preset_clickable).performClick();
        idle();
        // Applying the style brings its fill colour and stroke width but keeps the layer's own
        // words.
        assertEquals("other", text().text);
        assertEquals(Color.GREEN, text().textColor);
        assertEquals(4, text().strokeWidth);
        // Delete: confirmed, the folder is marked and the item goes.
        tap(79);
        styles = (TextStylesDialog) ShadowDialog.getLatestDialog();
        styles.loadCustomButton.performClick();
        styles.customStylesGrid.getChildAt(0).findViewById(R.id.preset_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting leaves the style folder in place and marks it with a deleted file, and the grid
        // drops the item.
        assertTrue(new File(style, "deleted").exists());
        assertEquals(0, styles.customStylesGrid.getChildCount());
    }

    @Test
    public void fontRangesFollowTheCharacters() {
        TextLayer layer = new TextLayer(activity, Color.BLACK, "r");
        layer.setText("abcdefgh", false, -1);
        FontItem a = new FontItem("fonts/a.ttf", Typeface.DEFAULT);
        FontItem b = new FontItem("fonts/b.ttf", Typeface.DEFAULT);
        SpanSet fonts = new SpanSet();
        fonts.insertMarker(new Marker(0, 8, a));
        fonts.insertMarker(new Marker(2, 4, b)); // inside: b is drawn over a on 2..4
        assertEquals(2, fonts.segments.size());
        fonts.insertMarker(new Marker(0, 8, b)); // covering both: only it stays
        assertEquals(1, fonts.segments.size());
        // b now spans the whole text, 0 to 8, and a is added on top at 5 to 7, which leaves two
        // markers.
        fonts.insertMarker(new Marker(5, 7, a));
        layer.setTextFont(fonts);
        // Shorter words cut the ranges back, keeping their fonts; a range reaching the end grows.
        layer.setText("abcdef", true, -1);
        // Cutting the text to 6 characters trims b from 0..8 to 0..6 and a from 5..7 to 5..6.
        // Growing it to 10 stretches a, which touches the end, to 10.
        assertEquals(6, layer.getFonts().segments.get(0).span.end);
        assertEquals(6, layer.getFonts().segments.get(1).span.end);
        assertEquals("fonts/a.ttf", layer.getFonts().segments.get(1).tag.name);
        layer.setText("abcdefghij", true, -1);
        assertEquals(10, layer.getFonts().segments.get(1).span.end);
    }

    @Test
    public void styleFileRoundTripKeepsTheLook() throws Exception {
        // Sets every look property, turns the bundle into JSON text and back, rebuilds a layer
        // from the result and compares the bundles as strings, so any setting lost or changed on
        // the way fails the test.
        TextLayer layer = new TextLayer(activity, Color.BLACK, "r");
        layer.setFill(2, Color.RED, new GradientDialog.Gradient(Color.RED, Color.BLUE));
        layer.setStroke(3, Color.WHITE);
        layer.setShadow(4, 2, -2, Color.GRAY);
        layer.set3D(5, Color.DKGRAY);
        layer.setLetterSpacing(10);
        layer.setLineSpacing(120);
        layer.setOpacity(70);
        String json = BundleJsonConverter.toJson(layer.toBundle()).toString();
        TextLayer copy = new TextLayer(activity, BundleJsonConverter.toBundle(new JSONObject(json)), true, "r");
        assertEquals(layer.toBundle().toString(), copy.toBundle().toString());
    }
}
