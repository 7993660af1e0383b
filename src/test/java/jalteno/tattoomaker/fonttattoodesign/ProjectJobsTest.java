/*
 * Exercises the editor's save paths under Robolectric: export to a JPG with a preview, named
 * project saves with an overwrite prompt, import of a project folder, autosave rotation and
 * recovery, path rebasing in the project file, state kept across recreation, and the exit dialog.
 * Each test starts from a fresh editor opened through Steps.newDesign. The controller is kept so a
 * test can recreate the activity. Project folders sit under the package's Project Save directory,
 * and autosaves sit under Quotes/autosave on external storage. The UI helpers idle the main looper
 * after each click so the next dialog is up when it is read. Background saves are awaited with
 * waitFor.
 */
package jalteno.tattoomaker.fonttattoodesign;

import host.Steps;
import static host.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import app.editor.core.history.HistoryManager;
import app.filepicker.FilePickerDialog;
import app.tattoo.ui.PreferenceHolder;
import app.tattoo.ui.SaveDialog;
import jalteno.fonttattoo.tattoodesign.TattooStorageUtils;
import jalteno.fonttattoo.tattoodesign.activity.TattooPreviewActivity;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooOptionUi;

/** Export, projects, autosave, recreation and exit of the editor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjectJobsTest {

    /**
     * Kept so recreationKeepsTheOpenProject can recreate the activity and read the new instance.
     */
    private ActivityController<TattooMainActivity> controller;
    private TattooMainActivity activity;

    /** Home -> new design -> editor. */
    @Before
    public void openEditor() {
        controller = Steps.newDesign();
        activity = controller.get();
    }

    /** Runs the main looper (and lets background threads work) until the condition holds. */

    private File projectSave(String name) {
        // Builds only the path Project Save/<name>; nothing is created on disk.
        return new File(TattooStorageUtils.storeToPackage(activity, "Project Save"), name);
    }

    private static File autosaveRoot() {
        // Autosave folders live outside the package directory, under Quotes/autosave on external
        // storage.
        return new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Quotes/autosave");
    }

    /** Text tab, swipe to the theme page, tap the project option. */
    private void themeOption(int id) {
        activity.findViewById(R.id.textTabButton).performClick();
        // Page 0 of the tools pager is the theme page, which holds the project options.
        activity.toolsFragment.viewPager.setCurrentItem(0);
        TattooOptionUi option = activity.toolsFragment.themeFragment.rootView.findViewById(id);
        option.clickArea.performClick();
        // Idles so the dialog opened by the option is showing before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Theme tab -> Open -> Save as… -> name -> OK. */
    private void saveAs(String name) {
        themeOption(R.id.ui_open_project);
        // The neutral button of the open-project dialog is Save as…, which brings up the name
        // prompt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((AutoCompleteTextView) prompt.findViewById(R.id.nameField)).setText(name);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exportSavesProjectAndImageThenOpensThePreview() throws Exception {
        // Adds one text so the export has a layer to render.
        activity.doAction(1, HistoryManager.EditType.unspecified);
        // The Done tab shows the save options: JPG at 480 px.
        activity.findViewById(R.id.doneTabButton).performClick();
        SaveDialog options = (SaveDialog) ShadowDialog.getLatestDialog();
        options.formatSpinner.setSelection(0);
        options.qualitySpinner.setSelection(0);
        // Idles so the spinner selection listeners run before Save is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        options.contentView.findViewById(R.id.saveToGallery).performClick();
        // Peeks without consuming, so the intent is still there for getNextStartedActivity below.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(TattooPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview gets the exported file's path in the Path extra.
        File image = new File(preview.getStringExtra("Path"));
        assertEquals(activity.getString(R.string.app_folder_name), image.getParentFile().getName());
        assertTrue(image.getName().endsWith(".jpg"));
        Bitmap rendered = BitmapFactory.decodeFile(image.getPath());
        // Width 480 is the chosen quality; height 384 = 480 × 800 / 1000 keeps the background's
        // 1000×800 shape.
        assertEquals(480, rendered.getWidth());
        assertEquals(384, rendered.getHeight());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(image.getAbsolutePath()));
        // The editor finishes itself after a successful export.
        assertTrue(activity.isFinishing());
        // My Creations deletes Project Save/<image name without extension>.
        File project = projectSave(image.getName().replace(".jpg", ""));
        assertTrue(new File(project, "data.qc").exists());
        Bitmap thumb = BitmapFactory.decodeFile(new File(project, "thumb").getPath());
        // The white background shows in the thumbnail.
        assertTrue(Color.red(thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() - 2)) > 200);
    }

    @Test
    public void saveAsNameAsksBeforeOverwritingThenOpensFromTheProjectsList() throws Exception {
        activity.doAction(1, HistoryManager.EditType.unspecified);
        saveAs("rose");
        File data = new File(projectSave("rose"), "data.qc");
        // Both data.qc and thumb are awaited, since the save writes them in the background.
        waitFor(() -> data.exists() && new File(projectSave("rose"), "thumb").exists());

        // Same name again: the overwrite question, then the second text is saved too.
        activity.doAction(1, HistoryManager.EditType.unspecified);
        // Deleting data.qc lets the wait below detect the new write instead of the old file.
        data.delete();
        saveAs("rose");
        AlertDialog overwrite = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.project_exists), shadowOf(overwrite).getMessage());
        // The positive button confirms the overwrite.
        overwrite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(data::exists);

        // With the canvas emptied, the projects list opens it again.
        activity.canvasView.clearLayers();
        activity.historyManager.entries.clear();
        themeOption(R.id.ui_open_project);
        // The list dialog's custom view has a LinearLayout of project rows as its first child.
        LinearLayout rows = (LinearLayout) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
        rows.getChildAt(0).performClick();
        // Two texts confirm the overwrite saved the second text as well.
        waitFor(() -> activity.canvasView.texts.size() == 2);
    }

    @Test
    public void importCopiesTheProjectFolderAndOpensIt() throws Exception {
        activity.doAction(1, HistoryManager.EditType.unspecified);
        Bundle state = new Bundle();
        // Saves object and background state into one Bundle and writes it as project outside,
        // giving a real project folder to import.
        activity.saveObjectsState(state);
        activity.saveBackgroundState(state);
        activity.writeProjectFile(state, "outside");
        File source = new File(Environment.getExternalStorageDirectory(), "Download/lotus");
        // Copies the folder to Download/lotus; the import is expected to file it under Project
        // Save by its folder name, lotus.
        activity.copyFile(projectSave("outside"), source);
        activity.canvasView.clearLayers();
        activity.historyManager.entries.clear();

        // Grants read access to external storage before the import option is used.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        themeOption(R.id.ui_import_project);
        FilePickerDialog picker = (FilePickerDialog) ShadowDialog.getLatestDialog();
        picker.openDirectory(source.getAbsolutePath());
        picker.findViewById(R.id.filepicker_ok).performClick();
        // Checked right after OK, with no wait, so the copy finishes before the click returns.
        assertTrue(new File(projectSave("lotus"), "data.qc").exists());
        waitFor(() -> activity.canvasView.texts.size() == 1);
    }

    @Test
    public void autosaveRunsWhileEditingAndRecoverOpensIt() throws Exception {
        // Starts from an empty autosave root so exactly one valid autosave can be counted.
        TattooMainActivity.deleteRecursive(autosaveRoot());
        activity.doAction(1, HistoryManager.EditType.unspecified);
        // Advances 26 seconds of looper time so a scheduled autosave falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(26));
        waitFor(() -> {
            // Counts only folders holding a valid marker file.
            String[] saved = autosaveRoot().list((dir, name) -> new File(dir, name + "/valid").exists());
            return saved != null && saved.length == 1;
        });

        activity.canvasView.clearLayers();
        themeOption(R.id.ui_recover_autosave);
        // Picks the first autosave in the list, then confirms with the positive button.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.canvasView.texts.size() == 1);
    }

    @Test
    public void autosaveKeepsTheTenNewestBeforeAddingOne() throws Exception {
        // Lets the start-up clean-up thread (first start: it empties the autosaves) finish first.
        Thread.sleep(300);
        TattooMainActivity.deleteRecursive(autosaveRoot());
        // Creates 12 folders named 1000000000 to 1000000011; their numeric names sort in age
        // order.
        for (int i = 0; i < 12; i++) {
            new File(autosaveRoot(), String.valueOf(1000000000 + i)).mkdirs();
        }
        // Trims to the ten newest, removing 1000000000 and 1000000001, then adds one save. That
        // leaves 11 folders, with 1000000002 first.
        activity.autoSaveProject();
        // Hidden names are filtered out so only autosave folders are counted.
        String[] left = autosaveRoot().list((dir, name) -> !name.startsWith("."));
        Arrays.sort(left);
        assertEquals(11, left.length);
        assertEquals("1000000002", left[0]);
        // The new save sorts last and carries the valid marker that the seeded folders lack.
        assertTrue(new File(autosaveRoot(), left[10] + "/valid").exists());
    }

    @Test
    public void projectFileRoundTripRebasesItsFilesOntoTheFolder() throws Exception {
        File photo = new File(activity.getCacheDir(), "photo.png");
        // A 3-byte file is enough to serve as a local background photo.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        Bundle source = new Bundle();
        // Mimics the background-photo Bundle: bgPhotoSrc holding imgSrcPath and imgSrcSourceType
        // local_file.
        source.putString("imgSrcPath", photo.getAbsolutePath());
        source.putString("imgSrcSourceType", "local_file");
        Bundle state = new Bundle();
        state.putBundle("bgPhotoSrc", source);
        activity.writeProjectFile(state, "copied");
        // The file was copied into res/ ...
        String saved = activity.readBundleFromJson(projectSave("copied") + "/data.qc").getBundle("bgPhotoSrc").getString("imgSrcPath");
        assertTrue(saved.startsWith(projectSave("copied") + "/res/"));
        assertTrue(new File(saved).exists());
        // ... and a moved project reads its own res/.
        File moved = projectSave("moved");
        activity.copyFile(projectSave("copied"), moved);
        // fixAbsolute rebases the stored res/ path onto the folder the project was read from.
        Bundle loaded = activity.fixBundlePaths(activity.readBundleFromJson(moved + "/data.qc"), moved.getPath(),
                TattooMainActivity.PathMode.fixAbsolute);
        String path = loaded.getBundle("bgPhotoSrc").getString("imgSrcPath");
        // Only the folder changes; the file name inside res/ stays as first saved.
        assertEquals(new File(moved, "res/" + new File(saved).getName()).getPath(), path);
        assertTrue(new File(path).exists());
    }

    @Test
    public void recreationKeepsTheOpenProject() throws Exception {
        activity.doAction(1, HistoryManager.EditType.unspecified);
        // Two texts make it visible that the whole canvas, not just one layer, came back.
        activity.doAction(1, HistoryManager.EditType.unspecified);
        controller.recreate();
        // Recreation yields a new activity, so the field has to be refreshed.
        activity = controller.get();
        // The state went through the private file and came back.
        waitFor(() -> activity.canvasView.texts.size() == 2);
    }

    @Test
    public void exitDialogYesLeavesAndClearsTheCacheNoStays() throws Exception {
        // A file in the package's Quotes directory, which leaving the editor is expected to clear.
        File cached = TattooStorageUtils.storeToPackageDirectory(activity, "Quotes", "CAMERA_1.jpg");
        assertTrue(cached.createNewFile());
        activity.onBackPressed();
        // textView13 declines: the editor stays open and the cached file remains.
        ShadowDialog.getLatestDialog().findViewById(R.id.textView13).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue(cached.exists());

        activity.onBackPressed();
        // textView12 accepts: the editor finishes and deletes the cached file.
        ShadowDialog.getLatestDialog().findViewById(R.id.textView12).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(cached.exists());
        // Leaving through the dialog records exitedByUser as true in the preferences.
        assertTrue(new PreferenceHolder(activity).prefs
                .getBoolean("exitedByUser", false));
    }
}
