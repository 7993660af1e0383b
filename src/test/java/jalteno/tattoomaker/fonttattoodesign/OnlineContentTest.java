/*
 * Drives the editor activity under Robolectric against a local HTTP server that serves the
 * stubs/content tree, checking how templates, stickers, presets and quotes are listed, downloaded,
 * cached, applied, cancelled and shown when offline or empty. Before each test a server is started
 * through serve and the simulated network is switched on; after it the server is stopped and the
 * content.server property is cleared. Tests reach the UI through fields of TattooMainActivity and
 * QuotesDialog. Background downloads are awaited by polling with waitFor, while main-looper work
 * is run by advancing its clock with idleFor. The shown helper scrolls a list and waits for the
 * holder to be bound, so every tap lands on a real row.
 */
package jalteno.tattoomaker.fonttattoodesign;

import host.Steps;
import static host.Steps.waitFor;
import static host.Steps.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.robinhood.ticker.TickerView;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.editor.core.history.HistoryManager;
import app.tattoo.adapter.ThemeAdapter;
import app.tattoo.ui.QuotesDialog;
import jalteno.fonttattoo.tattoodesign.TattooStorageUtils;

/** Templates, stickers and quotes in the editor, against the content-server stand-in (stubs/server). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineContentTest {

    /**
     * Holds whichever server serve started last, so stop() shuts down the one that is live even
     * when a test replaced it midway.
     */
    private HttpServer server;
    /**
     * Stays null until a test calls openEditor or openTemplates; the quotes-browser recreation
     * test never sets it.
     */
    private TattooMainActivity activity;

    @Before
    public void start() throws Exception {
        // Content is read from files on disk under stubs/content, so the answers a test sees
        // depend on that tree.
        serve(new File("stubs/content"));
        network(true);
    }

    @After
    public void stop() {
        server.stop(0);
        // Clearing the property keeps this test's server setting from reaching the next test.
        System.clearProperty("content.server");
    }

    @Test
    public void templateDialogDownloadsAFreeTemplateAppliesItAndLockedOnesAskForPro() throws Exception {
        openTemplates();
        // The first category tab is labelled Love. Switching to the second tab loads its 2
        // thumbnails, and switching back reloads 3, so thumbUrls follows the selected tab.
        assertEquals("Love", ((TextView) activity.tabContainer.getChildAt(0)).getText().toString());
        activity.tabContainer.getChildAt(1).performClick();
        assertEquals(2, activity.thumbUrls.size());
        activity.tabContainer.getChildAt(0).performClick();
        assertEquals(3, activity.thumbUrls.size());

        tapTemplate(0);
        // The progress dialog shows its text view as soon as the tap lands, before any bytes
        // arrive.
        assertNotNull(activity.progressDialog.findViewById(R.id.progress_text));
        File data = TattooStorageUtils.storeToPackageDirectory(activity, "assets/tpl1", "data.qc");
        // Both conditions are polled because data.qc can exist while the template task is still
        // RUNNING and writing its second file.
        waitFor(() -> data.exists() && !activity.templateTask.getStatus().equals(android.os.AsyncTask.Status.RUNNING));
        // The download also leaves a copy under assets1, which the cached-template test relies on.
        assertTrue(TattooStorageUtils.storeToPackageDirectory(activity, "assets1/tpl1", "data.qc").exists());
        // The last file of two, fully fetched.
        assertEquals("Downloading(2/2)... 100%", ((TickerView) activity.progressDialog.findViewById(R.id.progress_text)).getText());
        applyAndCheck("Love");

        // Downloaded this session (storage "assets"): asks at once and applies.
        tapTemplate(0);
        // With tpl1 already under assets, no download runs and the apply prompt comes straight up.
        applyAndCheck("Love");

        // Position 2 of the Love tab is the locked template, marked by its visible pro badge.
        assertEquals(View.VISIBLE, ((ThemeAdapter.ViewHolder) shown(activity.templateList, 2)).proBadge.getVisibility());
        tapTemplate(2);
        assertTrue(activity.proDialog.isShowing());
        // A Back key-up sent to the theme dialog closes it, which leaves the pro prompt as the
        // only effect of the locked tap.
        activity.themeDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.themeDialog.isShowing());
    }

    @Test
    public void aCachedTemplateIsCopiedAndTheTappedOneOpensAmongSeveral() throws Exception {
        // assets1 is the folder the first test showed holding downloaded copies; seeding it makes
        // tpl2 and tpl3 count as cached.
        File cache = TattooStorageUtils.getStorageDirectory(RuntimeEnvironment.getApplication(), "assets1");
        FileUtils.copyDirectory(new File("stubs/content/files/templates/love/tpl2"), new File(cache, "tpl2"));
        FileUtils.copyDirectory(new File("stubs/content/files/templates/love/tpl3"), new File(cache, "tpl3"));
        // Other templates already in use this session: the copy must still open tpl2, not the
        // last folder listed.
        File session = TattooStorageUtils.getStorageDirectory(RuntimeEnvironment.getApplication(), "assets");
        // Fills the session folder with four other templates, so picking the wrong folder would
        // open a template other than tpl2.
        for (String other : new String[]{"love/tpl1", "love/tpl3", "names/tpl4", "names/tpl5"}) {
            FileUtils.copyDirectory(new File("stubs/content/files/templates/" + other), new File(session, new File(other).getName()));
        }
        openTemplates();
        // Position 1 in the Love tab is tpl2, whose one text reads Faith.
        tapTemplate(1);
        // Waits until the apply prompt is up and tpl2/data.qc has been copied from assets1 into
        // assets.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textView12) != null
                && new File(TattooStorageUtils.getStorageDirectory(activity, "assets"), "tpl2/data.qc").exists());
        applyAndCheck("Faith");
    }

    @Test
    public void cancellingATemplateDownloadDeletesItsFiles() throws Exception {
        openTemplates();
        tapTemplate(1);
        // Real time, not looper time, so the background download can start writing files before
        // Cancel is pressed.
        Thread.sleep(300);
        activity.progressDialog.findViewById(R.id.cancel).performClick();
        // Advances the main looper 600 ms so the dismissal and clean-up posted after Cancel run
        // before the checks.
        idleFor(600);
        assertFalse(activity.progressDialog.isShowing());
        // Neither the session copy nor the cache copy of tpl2 may remain after a cancel.
        assertFalse(TattooStorageUtils.getStorageDirectory(activity, "assets/tpl2").exists());
        assertFalse(TattooStorageUtils.getStorageDirectory(activity, "assets1/tpl2").exists());
    }

    @Test
    public void aFailedDownloadSaysSoAndCancelCloses() throws Exception {
        openTemplates();
        // Stopping the server after the lists have loaded makes only the template download fail.
        server.stop(0);
        tapTemplate(0);
        TextView message = activity.progressDialog.findViewById(R.id.txt_progress_msg);
        waitFor(() -> message.getText().toString().equals("Check internet connection and try again"));
        activity.progressDialog.findViewById(R.id.cancel).performClick();
        idleFor(600);
        assertFalse(activity.progressDialog.isShowing());
        // A failed download adds no text to the canvas.
        assertEquals(0, activity.canvasView.texts.size());
        // Starts a new server so the field again points at a running one when stop() runs.
        serve(new File("stubs/content"));
    }

    @Test
    public void themeTabShowsTheTemplatesAsPresets() throws Exception {
        openEditor();
        LinearLayout presets = activity.toolsFragment.themeFragment.presetsLayout;
        // The theme tab lists the same 3 Love templates as presets once loading ends.
        waitFor(() -> presets.getChildCount() == 3);
        assertEquals(View.GONE, activity.toolsFragment.themeFragment.loadingProgress.getVisibility());
        // The third preset is the locked template, so tapping it brings up the pro dialog.
        presets.getChildAt(2).findViewById(R.id.ivTemplateThumbnail).performClick();
        assertTrue(activity.proDialog.isShowing());
    }

    @Test
    public void stickerPickerDownloadsAFreeStickerOntoThePlaceholderAndLockedOnesAskForPro() throws Exception {
        openEditor();
        // Opening the shape tab adds a placeholder image shape, which a picked sticker then fills.
        activity.findViewById(R.id.shapeTabButton).performClick();
        assertTrue(activity.canvasView.getCurrentShape().isPlaceholderImage());
        // Expects 2 sticker categories and 5 stickers in the first one.
        waitFor(() -> activity.stickerCategoryContainer.getChildCount() == 2 && activity.stickerAdapter.getItemCount() == 5);
        assertEquals("Hearts", ((TextView) activity.stickerCategoryContainer.getChildAt(0)).getText().toString());

        tapSticker(0);
        // The downloaded sticker is expected as hearts_heart1.png under the .sticker directory.
        File sticker = TattooStorageUtils.storeToPackageDirectory(activity, ".sticker", "hearts_heart1.png");
        waitFor(() -> !activity.stickerDialog.isShowing());
        assertTrue(sticker.length() > 0);
        // One shape means the sticker replaced the placeholder instead of adding a layer.
        assertEquals(1, activity.canvasView.shapes.size());
        assertEquals(sticker.getAbsolutePath(), activity.canvasView.getCurrentShape().getImageSource().path);

        // Cached now: a second tap adds it at once, as a new layer when nothing is selected.
        activity.canvasView.selectShape(-1);
        activity.findViewById(R.id.shapeTabButton).performClick();
        waitFor(() -> activity.stickerAdapter.getItemCount() == 5);
        tapSticker(0);
        assertFalse(activity.stickerDialog.isShowing());
        assertEquals(2, activity.canvasView.shapes.size());

        activity.canvasView.selectShape(-1);
        activity.findViewById(R.id.shapeTabButton).performClick();
        waitFor(() -> activity.stickerAdapter.getItemCount() == 5);
        // Position 4 is a locked sticker, so it opens the pro dialog instead of downloading.
        tapSticker(4);
        assertTrue(activity.proDialog.isShowing());
        // Back (= done) drops the unused placeholder; so does the gallery button, which goes on
        // to the gallery.
        activity.stickerDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.stickerDialog.isShowing());
        // The placeholder added by the tab click is dropped on close, so the count is back to 2.
        assertEquals(2, activity.canvasView.shapes.size());
        activity.canvasView.selectShape(-1);
        activity.findViewById(R.id.shapeTabButton).performClick();
        // Each tab click with nothing selected adds a placeholder: 2 stickers plus 1 makes 3.
        assertEquals(3, activity.canvasView.shapes.size());
        activity.stickerGalleryIcon.performClick();
        assertFalse(activity.stickerDialog.isShowing());
        assertEquals(2, activity.canvasView.shapes.size());
    }

    @Test
    public void quotesDialogPutsThePickedQuoteIntoTheText() throws Exception {
        openEditor();
        // Action 1 adds a text layer; action 3 with a text edit type opens the text editor dialog.
        activity.doAction(1, HistoryManager.EditType.unspecified);
        activity.doAction(3, HistoryManager.EditType.text);
        Dialog editor = ShadowDialog.getLatestDialog();
        editor.findViewById(R.id.quotes).performClick();
        QuotesDialog quotes = (QuotesDialog) ShadowDialog.getLatestDialog();
        // The shimmer runs while the quote categories load and stops once 3 tabs and the pager
        // adapter exist.
        assertTrue(quotes.shimmerLayout.isShimmerStarted());
        waitFor(() -> quotes.tabLayout.getTabCount() == 3 && quotes.pagerAdapter != null);
        assertFalse(quotes.shimmerLayout.isShimmerStarted());
        quotes.tabLayout.getTabAt(2).select();
        pickQuote(quotes, 1);
        // The pick only fills the editor field; the canvas text changes after OK.
        assertEquals("Never give up", ((EditText) editor.findViewById(R.id.text_editor_dialog)).getText().toString());
        editor.findViewById(R.id.Edit_text_Ok).performClick();
        // Runs the main looper briefly so the update posted by OK reaches the canvas.
        idle();
        assertEquals("Never give up", activity.canvasView.getCurrentText().text);
    }

    @Test
    public void quotesBrowserReturnsTheQuoteForANewText() throws Exception {
        openEditor();
        activity.doAction(1, HistoryManager.EditType.unspecified);
        // Action 2 starts the quotes browser for a result instead of opening the in-place dialog.
        activity.doAction(2, HistoryManager.EditType.text);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TattooQuotesBrowser.class.getName(), started.getComponent().getClassName());
        // Robolectric records the started intent without launching it, so the test builds the
        // browser from that intent itself.
        TattooQuotesBrowser browser = Robolectric.buildActivity(TattooQuotesBrowser.class, started).setup().get();
        waitFor(() -> browser.quotesDialog.pagerAdapter != null);
        pickQuote(browser.quotesDialog, 0);
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());

        // Hands the browser's result back under request code 12, the code the editor uses to start
        // the browser.
        activity.onActivityResult(12, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        idle();
        // CREATE NEW adds a text for the quote and keeps the selected one.
        ShadowDialog.getLatestDialog().findViewById(R.id.textView12).performClick();
        idle();
        // The original text plus the new one from the quote give 2 texts.
        assertEquals(2, activity.canvasView.texts.size());
        assertEquals("Love never fails", activity.canvasView.getCurrentText().text);
    }

    @Test
    public void quotesBrowserTurnedWhileShowingQuotesStillReturnsOne() throws Exception {
        // Built without an intent, so the browser is started on its own, as the system would start
        // it.
        ActivityController<TattooQuotesBrowser> controller = Robolectric.buildActivity(TattooQuotesBrowser.class).setup();
        waitFor(() -> controller.get().quotesDialog.pagerAdapter != null);
        // The system rebuilds the quote pages it kept with their no-argument constructor.
        controller.recreate();
        TattooQuotesBrowser browser = controller.get();
        // After recreate, controller.get returns the new instance, so the wait targets its dialog.
        waitFor(() -> browser.quotesDialog.pagerAdapter != null);
        pickQuote(browser.quotesDialog, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
    }

    @Test
    public void offlineListsShowNoInternetAndRetryCarriesOn() throws Exception {
        // The network is off before the editor opens, so the first loads of every list fail.
        network(false);
        openEditor();
        activity.findViewById(R.id.themeTabButton).performClick();
        assertEquals(View.VISIBLE, activity.templateNoInternetLayout.getVisibility());
        activity.findViewById(R.id.shapeTabButton).performClick();
        assertEquals(View.VISIBLE, activity.stickerNoInternetLayout.getVisibility());
        // The theme presets show their no-data layout while offline.
        assertEquals(View.VISIBLE, activity.toolsFragment.themeFragment.noDataLayout.getVisibility());
        activity.doAction(1, HistoryManager.EditType.unspecified);
        activity.doAction(3, HistoryManager.EditType.text);
        ShadowDialog.getLatestDialog().findViewById(R.id.quotes).performClick();
        QuotesDialog quotes = (QuotesDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, quotes.noInternetLayout.getVisibility());

        network(true);
        // Retry reloads the quote categories once the network is back.
        quotes.internetRetryButton.performClick();
        waitFor(() -> quotes.tabLayout.getTabCount() == 3);
        assertEquals(View.GONE, quotes.noInternetLayout.getVisibility());
        // The sticker panel has its own retry, which loads the 5 stickers independently of the
        // quotes.
        activity.stickerRetryText.performClick();
        waitFor(() -> activity.stickerAdapter.getItemCount() == 5);
        assertEquals(View.GONE, activity.stickerNoInternetLayout.getVisibility());

        // A sticker tapped while offline asks: Cancel drops it, Retry once online carries on.
        network(false);
        tapSticker(0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(activity.stickerDialog.isShowing());
        assertEquals(null, activity.stickerTask);
        tapSticker(0);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        network(true);
        // Negative is Retry; the network is turned on before it is pressed so the download can
        // succeed.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> TattooStorageUtils.storeToPackageDirectory(activity, ".sticker", "hearts_heart1.png").length() > 0
                && !activity.stickerDialog.isShowing());
    }

    @Test
    public void themeTabOfflineRetryLoadsThePresets() throws Exception {
        // Removes the active network straight on the shadow ConnectivityManager. Opening the
        // editor then raises an alert whose negative button retries the preset load.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        openEditor();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        network(true);
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> activity.toolsFragment.themeFragment.presetsLayout.getChildCount() == 3);
    }

    @Test
    public void emptyAnswersShowNoData() throws Exception {
        // Builds a tree in which each list endpoint answers with an empty JSON array, [], read by
        // the three list loaders.
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "empty/StylishFontsTattooDesigner");
        root.mkdirs();
        for (String list : new String[]{"index.php", "indexsticker.php", "indexqoutes.php"}) {
            Files.write(new File(root, list).toPath(), "[]".getBytes());
        }
        server.stop(0);
        // Serving the parent puts the StylishFontsTattooDesigner folder at the path the app
        // requests.
        serve(root.getParentFile());
        openEditor();
        activity.findViewById(R.id.themeTabButton).performClick();
        waitFor(() -> activity.templateNoDataLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.templateShimmer.getVisibility());
        activity.textImage.performClick();
        activity.findViewById(R.id.shapeTabButton).performClick();
        waitFor(() -> activity.stickerEmptyLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.stickerShimmer.getVisibility());
        waitFor(() -> activity.toolsFragment.themeFragment.noDataLayout.getVisibility() == View.VISIBLE);
        // A bare QuotesDialog with a no-op callback is enough to check that an empty quote list
        // shows the not-found layout.
        QuotesDialog quotes = new QuotesDialog(activity, quote -> { });
        waitFor(() -> quotes.notFoundLayout.getVisibility() == View.VISIBLE);
    }

    private void openEditor() {
        // Steps.newDesign opens the editor from the home screen and returns its controller; only
        // the activity is kept.
        activity = Steps.newDesign().get();
    }

    private void openTemplates() throws Exception {
        openEditor();
        activity.findViewById(R.id.themeTabButton).performClick();
        // Ready means both category tabs exist and the first tab holds its 3 templates.
        waitFor(() -> activity.tabContainer.getChildCount() == 2 && activity.templateAdapter.getItemCount() == 3);
    }

    private void tapTemplate(int position) throws Exception {
        ((ThemeAdapter.ViewHolder) shown(activity.templateList, position)).thumbnail.performClick();
    }

    private void tapSticker(int position) throws Exception {
        shown(activity.stickerList, position).itemView.findViewById(R.id.ivTemplateThumbnail).performClick();
    }

    /** OK in the "apply template?" dialog, then the canvas holds the template's one text. */
    private void applyAndCheck(String text) throws Exception {
        // textView12 is the OK button of the apply prompt; it is waited for because a download or
        // copy may still be running.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textView12) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.textView12).performClick();
        waitFor(() -> activity.canvasView.texts.size() == 1);
        assertEquals(text, activity.canvasView.texts.values().iterator().next().text);
        assertFalse(activity.themeDialog.isShowing());
        // Reopens the theme tab and waits for its 3 templates, so a following tapTemplate finds a
        // loaded list.
        activity.findViewById(R.id.themeTabButton).performClick();
        waitFor(() -> activity.templateAdapter.getItemCount() == 3);
    }

    private static void pickQuote(QuotesDialog quotes, int row) throws Exception {
        // Waits for both the current page's list and the row's holder, since pages and rows are
        // bound asynchronously.
        waitFor(() -> currentList(quotes) != null && currentList(quotes).findViewHolderForAdapterPosition(row) != null);
        currentList(quotes).findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    private static RecyclerView currentList(QuotesDialog quotes) {
        // The pager's first child is the RecyclerView that holds its pages; the page at
        // getCurrentItem holds the quote list.
        RecyclerView pages = (RecyclerView) quotes.viewPager.getChildAt(0);
        RecyclerView.ViewHolder page = pages.findViewHolderForAdapterPosition(quotes.viewPager.getCurrentItem());
        // Returns null while the current page is not bound yet, which pickQuote treats as not
        // ready.
        return page == null ? null : page.itemView.findViewById(R.id.rv_category_data);
    }

    private static RecyclerView.ViewHolder shown(RecyclerView list, int position) throws Exception {
        // Scrolls first because an off-screen position has no view holder until it is laid out.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    private void serve(File root) throws Exception {
        server = Steps.serveContent(root);
    }

        private static void idle() {
        // 20 ms of looper time is enough to run work posted right after a click.
        idleFor(20);
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock, running every task that falls due within the given
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
