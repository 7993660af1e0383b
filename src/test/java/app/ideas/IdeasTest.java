/*
 * Runs the ideas screens in Robolectric. Each test serves a content directory over a local
 * HttpServer and sets the simulated network with Steps.network. It then builds the home activity,
 * takes its CategoryFragment and goes on to the category grid and the image preview by clicking
 * rows and building each captured intent's activity by hand. The helpers chain in that order
 * (home, openCategory, openImage, preview), and shown scrolls a row into view and waits for its
 * holder before any click. Tests that need other content stop the server and serve a replacement
 * directory; stopServer stops whichever server is current and clears the content.server property.
 */
package app.ideas;

import host.Steps;
import static host.Steps.waitFor;
import static host.Steps.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.dialog.ConfirmCallback;
import app.tattoo.adapter.IdeasAdapter;
import app.tattoo.adapter.IdeasCategoryAdapter;
import app.util.AppUtils;
import jalteno.fonttattoo.tattoodesign.TattooStorageUtils;
import jalteno.fonttattoo.tattoodesign.activity.TattooBodyPreviewActivity;
import jalteno.fonttattoo.tattoodesign.activity.TattooCategoryListActivity;
import jalteno.fonttattoo.tattoodesign.activity.TattooCategoryMainActivity;
import jalteno.fonttattoo.tattoodesign.activity.TattooIdeasPreviewActivity;
import jalteno.tattoomaker.fonttattoodesign.R;

/** The ideas screens from the home screen on, against the content-server stand-in (stubs/server). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdeasTest {

    /**
     * The current server; serve replaces it, so stopServer always stops the last one started.
     */
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        serve(new File("stubs/content"));
        // Every test starts online; offline tests switch the network off themselves.
        network(true);
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("content.server");
    }

    @Test
    public void homeListsTheServersIdeaCategories() throws Exception {
        CategoryFragment fragment = home();
        // Categories load asynchronously; three is the number of categories in stubs/content.
        waitFor(() -> fragment.adapter.getItemCount() == 3);
        // Captions are read from the bound rows at positions 0 and 2, so the displayed order
        // matches the served list.
        assertEquals("Tribal", caption(fragment, 0));
        assertEquals("Floral", caption(fragment, 2));
        assertEquals(View.GONE, fragment.noDataLayout.getVisibility());
        assertEquals(View.GONE, fragment.noInternetLayout.getVisibility());
    }

    @Test
    public void categoryOpensItsGridAndAnImageOpensThePreviewAtIt() throws Exception {
        // Position 1 is the Lettering category. Its grid activity is built from the captured
        // intent, because Robolectric only records started activities.
        Intent list = openCategory(home(), 1);
        assertEquals(TattooCategoryListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Lettering", list.getStringExtra("name"));
        TattooCategoryListActivity grid = Robolectric.buildActivity(TattooCategoryListActivity.class, list).setup().get();
        assertEquals("Lettering", ((TextView) grid.findViewById(R.id.category_list_title)).getText().toString());
        RecyclerView images = grid.findViewById(R.id.category_list_grid);
        // Lettering has two images in the served content.
        assertEquals(2, images.getAdapter().getItemCount());

        Intent preview = openImage(images, 1);
        assertEquals(TattooIdeasPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // click_pos carries the tapped index, and the preview pager opens at it; the image there
        // is the served file named 2.
        assertEquals(1, preview.getIntExtra("click_pos", -1));
        TattooIdeasPreviewActivity pager = Robolectric.buildActivity(TattooIdeasPreviewActivity.class, preview).setup().get();
        assertEquals(1, pager.binding.pager.getCurrentItem());
        assertEquals("2", pager.ideasList.get(pager.currentPosition).getFile());
    }

    @Test
    public void downloadSavesTheShownImageOnceThenSaysWhereItIs() throws Exception {
        TattooIdeasPreviewActivity preview = preview(1, 0);
        // The download is expected in the BodyImages storage directory as Lettering_1.jpg.
        File dir = TattooStorageUtils.getStorageDirectory(preview, "BodyImages");
        // The folder is created first so the other captures can be written before the first
        // download.
        dir.mkdirs();
        File saved = new File(dir, "Lettering_1.jpg");
        // Body captures share the folder (written before and after the idea, whatever order the
        // folder lists them in); the saved check must pick this idea's file among them.
        for (int i = 0; i < 5; i++) {
            Files.write(new File(dir, "Tattoo_" + i + ".jpg").toPath(), new byte[]{1});
        }

        // The first click downloads the image; the snackbar appears only when the write finishes,
        // and it shows the saved path.
        preview.binding.download.performClick();
        waitFor(() -> preview.snackbar != null);
        assertTrue(saved.length() > 0);
        assertEquals(saved.getAbsolutePath(), snackbarText(preview));
        for (int i = 5; i < 10; i++) {
            Files.write(new File(dir, "Tattoo_" + i + ".jpg").toPath(), new byte[]{1});
        }

        // The second click finds the existing file and sets the Already saved message at once, so
        // no wait is needed before the assert.
        preview.binding.download.performClick();
        assertEquals("Already saved in :- " + saved.getAbsolutePath(), snackbarText(preview));
    }

    @Test
    public void downloadOfAnImageThatDoesNotDecodeSaysSo() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken");
        // The content tree is copied to the cache directory so one image can be replaced without
        // changing stubs/content.
        FileUtils.copyDirectory(new File("stubs/content"), root);
        // The Lettering image file is overwritten with text that will not decode as an image.
        Files.write(new File(root, "files/ideas/lettering/1.png").toPath(), "not an image".getBytes());
        server.stop(0);
        // The old server is stopped first, and then the copy is served in its place.
        serve(root);
        TattooIdeasPreviewActivity preview = preview(1, 0);
        preview.binding.download.performClick();
        // A failed decode ends in this toast, and no snackbar is ever shown.
        waitFor(() -> "Something want wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(preview.snackbar);
    }

    @Test
    public void saveDownloadsTheImageAndTriesItOnABody() throws Exception {
        // Opens the first image of category position 2, Floral.
        TattooIdeasPreviewActivity preview = preview(2, 0);
        preview.binding.save.performClick();
        // The intent is only peeked while waiting, so it stays queued for the
        // getNextStartedActivity call that follows.
        waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
        Intent body = shadowOf(preview).getNextStartedActivity();
        assertEquals(TattooBodyPreviewActivity.class.getName(), body.getComponent().getClassName());
        File saved = new File(TattooStorageUtils.getStorageDirectory(preview, "BodyImages"), "Floral_1.jpg");
        // The Path extra passed to the body preview is the saved file's absolute path.
        assertEquals(saved.getAbsolutePath(), body.getStringExtra("Path"));
        assertTrue(saved.length() > 0);

        // A second click finds the saved file and starts the body preview again at once with the
        // same path.
        preview.binding.save.performClick();
        assertEquals(saved.getAbsolutePath(), shadowOf(preview).getNextStartedActivity().getStringExtra("Path"));
    }

    @Test
    public void offlineShowsNoInternetAndRetryOnlineLoads() throws Exception {
        // The network is switched off before the home is built, so the first load shows the
        // no-internet layout and leaves the adapter empty.
        network(false);
        CategoryFragment fragment = home();
        assertEquals(View.VISIBLE, fragment.noInternetLayout.getVisibility());
        assertEquals(0, fragment.adapter.getItemCount());

        network(true);
        // Retry reloads the categories once the network is back.
        fragment.retryButton.performClick();
        waitFor(() -> fragment.adapter.getItemCount() == 3);
        assertEquals(View.GONE, fragment.noInternetLayout.getVisibility());
    }

    @Test
    public void emptyAnswerShowsNoData() throws Exception {
        // The directory name matches the path the app requests, so the served file answers the
        // category query with an empty JSON array.
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "empty/StylishFontsTattooDesigner");
        root.mkdirs();
        Files.write(new File(root, "indextatooidea.php").toPath(), "[]".getBytes());
        server.stop(0);
        // The parent is served so that the request path resolves to the file inside root.
        serve(root.getParentFile());
        CategoryFragment fragment = home();
        // An empty answer shows the no-data layout, not the no-internet one.
        waitFor(() -> fragment.noDataLayout.getVisibility() == View.VISIBLE);
        assertEquals(0, fragment.adapter.getItemCount());
    }

    @Test
    public void networkDialogRetryCarriesOnOnceOnlineAndExitCloses() throws Exception {
        TattooCategoryMainActivity activity = Robolectric.buildActivity(TattooCategoryMainActivity.class).setup().get();
        boolean[] carriedOn = {false};
        ConfirmCallback callback = new ConfirmCallback() {
            public void onConfirm() {
            }

            public void onCancel() {
                carriedOn[0] = true;
            }
        };
        network(false);
        // Offline, shouldRunNow returns false and shows the network dialog instead of running the
        // callback.
        assertEquals(false, AppUtils.shouldRunNow(activity, true, callback));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button retries; pressed while still offline it does not reach onCancel.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets the work posted by the click run for 20 ms.
        idle();
        assertEquals(false, carriedOn[0]);

        network(true);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(carriedOn[0]);

        network(false);
        AppUtils.shouldRunNow(activity, true, callback);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    private void serve(File root) throws Exception {
        // The server is kept in the field so stopServer can stop it.
        server = Steps.serveContent(root);
    }

        /**
         * Builds the home activity through setup and returns the fragment held in
         * category_container.
         */
        private static CategoryFragment home() {
        TattooCategoryMainActivity home = Robolectric.buildActivity(TattooCategoryMainActivity.class).setup().get();
        return (CategoryFragment) home.getSupportFragmentManager().findFragmentById(R.id.category_container);
    }

    private static String caption(CategoryFragment fragment, int position) throws Exception {
        return ((IdeasAdapter.IdeasViewHolder) shown(fragment.ideasList, position)).binding.caption.getText().toString();
    }

    private static Intent openCategory(CategoryFragment fragment, int position) throws Exception {
        // Waits until the adapter holds the row before scrolling to it.
        waitFor(() -> fragment.adapter.getItemCount() > position);
        ((IdeasAdapter.IdeasViewHolder) shown(fragment.ideasList, position)).binding.image.performClick();
        // Started activities are only recorded by the shadow; this takes the intent off its queue.
        return shadowOf(fragment.getActivity()).getNextStartedActivity();
    }

    private static Intent openImage(RecyclerView images, int position) throws Exception {
        ((IdeasCategoryAdapter.IdeasCategoryViewHolder) shown(images, position)).binding.image.performClick();
        // The grid's context is its activity, whose shadow recorded the started preview.
        return shadowOf((android.app.Activity) images.getContext()).getNextStartedActivity();
    }

    /** The row at position, scrolled into view. */
    private static RecyclerView.ViewHolder shown(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        // A holder exists only after a layout pass has placed the row, so the code waits for it
        // before reading.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Follows home, category, grid and image in order, and builds the preview activity from the
     * last intent.
     */
    private static TattooIdeasPreviewActivity preview(int category, int image) throws Exception {
        Intent list = openCategory(home(), category);
        TattooCategoryListActivity grid = Robolectric.buildActivity(TattooCategoryListActivity.class, list).setup().get();
        Intent preview = openImage(grid.findViewById(R.id.category_list_grid), image);
        return Robolectric.buildActivity(TattooIdeasPreviewActivity.class, preview).setup().get();
    }

    private static String snackbarText(TattooIdeasPreviewActivity preview) {
        // Reads the message from the Material snackbar's text view.
        return ((TextView) preview.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    private static void idle() {
        // Advances the main looper by 20 ms so that posted click and dialog work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
