/*
 * Tests the My Creations screen, reached through the home screen's button. The screen lists saved
 * Tattoo_<n>.png images newest first, by last-modified time. A tap on a tile opens the preview
 * with the file's path and "from" set to "Creation". In select mode a select-all box and per-tile
 * taps build selectedPaths. Delete with a confirmed yes removes the chosen images and their
 * project folders and leaves select mode. Delete with nothing selected only shows a toast.
 */
package jalteno.fonttattoo.tattoodesign.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import jalteno.fonttattoo.tattoodesign.TattooStorageUtils;
import jalteno.tattoomaker.fonttattoodesign.R;

@RunWith(RobolectricTestRunner.class)
public class TattooMyCreationActivityTest {

    /**
     * Robolectric gives each test a fresh application, so files saved here do not leak into other
     * tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Saves Tattoo_<n>.png for each n (later ones newer) with a Project Save folder each. */
    private File[] saveCreations(int... numbers) throws Exception {
        File[] files = new File[numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            // The image goes into the folder named by the app_folder_name string, where the screen
            // looks for creations.
            files[i] = TattooStorageUtils.storeToPackageDirectory(context, context.getString(R.string.app_folder_name), "Tattoo_" + numbers[i] + ".png");
            // Opening and closing a writer leaves an empty file, which is enough to be listed.
            new FileWriter(files[i]).close();
            // The times grow with the argument's position: saveCreations(1, 2) gives Tattoo_1
            // 1,000,000 ms and Tattoo_2 2,000,000 ms, so Tattoo_2 sorts first.
            files[i].setLastModified(1_000_000L * (i + 1));
            // Each image gets a project folder with the same name minus the extension, which
            // deletion must remove too.
            new File(TattooStorageUtils.storeToPackage(context, "Project Save"), "Tattoo_" + numbers[i]).mkdirs();
        }
        return files;
    }

    private TattooMyCreationActivity openFromHome() {
        TattooCategoryMainActivity home = Robolectric.buildActivity(TattooCategoryMainActivity.class).setup().get();
        home.findViewById(R.id.btn_my_creations).performClick();
        // Uses the exact intent the home button started, with whatever extras it carries.
        Intent intent = shadowOf(home).getNextStartedActivity();
        TattooMyCreationActivity screen = Robolectric.buildActivity(TattooMyCreationActivity.class, intent).setup().get();
        // Lets the screen finish posted loading before the test reads its list.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private void tapTile(TattooMyCreationActivity screen, int position) {
        // Idling first applies pending layout, so the view holder for the position exists.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.rv_my_creations);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mycreationimage).performClick();
    }

    private static File project(Context context, String name) {
        return new File(TattooStorageUtils.getStorageDirectory(context, "Project Save"), name);
    }

    @Test
    public void homeOpensTheSavedImagesNewestFirstAndATapOpensThePreview() throws Exception {
        File[] files = saveCreations(1, 2);
        TattooMyCreationActivity screen = openFromHome();
        // Newest first: files[1] (later time) comes before files[0].
        assertEquals(Arrays.asList(files[1].getAbsolutePath(), files[0].getAbsolutePath()), screen.creationPaths);
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.rv_my_creations)).getAdapter().getItemCount());

        // Position 1 is the older file, files[0].
        tapTile(screen, 1);
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(TattooPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(files[0].getAbsolutePath(), preview.getStringExtra("Path"));
        assertEquals("Creation", preview.getStringExtra("from"));
    }

    @Test
    public void selectSelectAllAndDeleteWithYes() throws Exception {
        File[] files = saveCreations(1, 2, 3);
        TattooMyCreationActivity screen = openFromHome();
        CheckBox selectAll = screen.findViewById(R.id.cb_creation_select_all);
        screen.findViewById(R.id.btn_creation_select).performClick();
        // Entering select mode shows the delete bar.
        assertEquals(View.VISIBLE, screen.deleteView.getVisibility());

        selectAll.performClick();
        assertEquals(3, screen.selectedPaths.size());
        // Tapping a selected tile (the newest, Tattoo_3) drops it and clears "all".
        tapTile(screen, 0);
        // Tattoo_1 and Tattoo_2 remain selected, so those are the ones deleted.
        assertEquals(2, screen.selectedPaths.size());
        assertFalse(selectAll.isChecked());

        screen.findViewById(R.id.btn_creation_delete).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is the yes that confirms deletion.
        dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls for up to 100 rounds of 20 ms, with looper idles, until the list shrinks to the
        // one kept image.
        for (int i = 0; i < 100 && screen.creationPaths.size() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(files[0].exists());
        assertFalse(files[1].exists());
        assertTrue(files[2].exists());
        assertFalse(project(context, "Tattoo_1").exists());
        assertFalse(project(context, "Tattoo_2").exists());
        assertTrue(project(context, "Tattoo_3").exists());
        assertEquals(Arrays.asList(files[2].getAbsolutePath()), screen.creationPaths);
        // After deleting, the screen leaves select mode: the select bar is back and the adapter is
        // out of multi-select.
        assertEquals(View.VISIBLE, screen.selectView.getVisibility());
        assertFalse(screen.adapter.multiSelectMode);
    }

    @Test
    public void deleteWithNothingSelectedOnlySaysSo() throws Exception {
        File[] files = saveCreations(1);
        TattooMyCreationActivity screen = openFromHome();
        screen.findViewById(R.id.btn_creation_select).performClick();
        screen.findViewById(R.id.btn_creation_delete).performClick();
        assertEquals("No Tattoo Selected", ShadowToast.getTextOfLatestToast());
        // No confirmation dialog was shown at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(files[0].exists());
    }
}
