/*
 * Lists saved projects in an AlertDialog built in code. listProjects scans the store and sorts the
 * folders, and show turns each folder into a clickable row. The dialog returned by builder.show is
 * kept in the dialog field, so a row's click handler can dismiss it before calling the listener.
 */
package app.editor.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import jalteno.fonttattoo.tattoodesign.TattooStorageUtils;
import app.tattoo.ui.PresetNamePrompt;
import app.tattoo.ui.ProjectDeletedFilter;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

/**
 * The saved projects: one row per folder of "Project Save" that holds a data.qc (and no
 * "deleted" marker), newest first, with its thumb. Tapping a row closes the dialog and hands the
 * folder to the listener.
 */
public class PresetsDialog {

    public interface PresetListener {
        void onPresetSelected(String projectDir);
    }

    public final Activity activity;
    /** Passed on by the caller as it got it. */
    public final boolean flag;
    /**
     * May be null; tapping a row then only closes the dialog.
     */
    public final PresetListener listener;
    public Dialog dialog;

    public PresetsDialog(Activity activity, boolean flag, PresetListener listener) {
        this.activity = activity;
        this.flag = flag;
        this.listener = listener;
    }

    public ArrayList<File> listProjects() {
        File root = new File(TattooStorageUtils.storeToPackage(activity, "Project Save"));
        ArrayList<File> projects = new ArrayList<>();
        // listFiles gives null when the folder is missing or unreadable. The list then stays empty
        // and show displays the no-projects message.
        File[] dirs = root.listFiles();
        // The cast requires the host to be a TattooMainActivity; any other Activity fails here
        // with a ClassCastException.
        ProjectDeletedFilter deleted = new ProjectDeletedFilter((TattooMainActivity) activity, root.getPath());
        if (dirs != null) {
            for (File dir : dirs) {
                // A folder is kept only when it is a directory, holds data.qc and the filter's
                // accept returns false.
                if (dir.isDirectory() && new File(dir, "data.qc").exists() && !deleted.accept(root, dir.getName())) {
                    projects.add(dir);
                }
            }
        }
        // Sorted by the folder's own modification time, newest first, because b is compared before
        // a. For example, a folder at 200 comes before one at 100.
        Collections.sort(projects, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return projects;
    }

    public void show() {
        ArrayList<File> projects = listProjects();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setNegativeButton(android.R.string.cancel, null);
        // The editor's open project can be saved here under a name of the user's choice.
        if (activity instanceof TattooMainActivity) {
            builder.setNeutralButton(R.string.save_project_as, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    new PresetNamePrompt((TattooMainActivity) activity).run();
                }
            });
        }
        if (projects.isEmpty()) {
            builder.setMessage(R.string.no_saved_projects);
        } else {
            LinearLayout list = new LinearLayout(activity);
            list.setOrientation(LinearLayout.VERTICAL);
            // The 64 dp thumb size also sets the padding. With density 2, thumbs are 128 px, side
            // padding is 32 px and top and bottom padding is 16 px.
            int size = (int) (64 * activity.getResources().getDisplayMetrics().density);
            for (final File project : projects) {
                LinearLayout row = new LinearLayout(activity);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(size / 4, size / 8, size / 4, size / 8);
                ImageView thumb = new ImageView(activity);
                thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // decodeFile gives null for a missing or unreadable thumb. The image view then
                // stays empty but keeps its slot, so the names still line up.
                Bitmap bitmap = BitmapFactory.decodeFile(new File(project, "thumb").getPath());
                if (bitmap != null) {
                    thumb.setImageBitmap(bitmap);
                }
                row.addView(thumb, new LinearLayout.LayoutParams(size, size));
                TextView name = new TextView(activity);
                name.setText(project.getName());
                name.setPadding(size / 4, 0, 0, 0);
                row.addView(name);
                // project is final per loop pass, so each row's handler opens its own folder.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dialog is assigned only when builder.show returns at the end of show,
                        // hence the null check.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (listener != null) {
                            listener.onPresetSelected(project.getAbsolutePath());
                        }
                    }
                });
                list.addView(row);
            }
            // The rows go in a ScrollView so a long list of projects can be scrolled inside the
            // dialog.
            ScrollView scroll = new ScrollView(activity);
            scroll.addView(list);
            builder.setView(scroll);
        }
        dialog = builder.show();
    }
}
