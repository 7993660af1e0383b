/*
 * Lists exported images and deletes a chosen set of them. loadCreations refills creationPaths, the
 * same list object CreationAdapter draws, and runs on every onResume. selectedPaths is the
 * adapter's own selection list, so the select-all box and DeleteTask change what the grid shows as
 * checked. DeleteTask copies the selection when it is built, deletes the files on a background
 * thread, then leaves select mode and reloads on the main thread.
 */
package jalteno.fonttattoo.tattoodesign.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import app.dialog.tattoo.MyCreationDeleteListener;
import app.dialog.tattoo.MyCreationSelectionListener;
import app.dialog.tattoo.MyCreationToggleListener;
import app.tattoo.adapter.CreationAdapter;
import jalteno.fonttattoo.tattoodesign.TattooStorageUtils;
import jalteno.tattoomaker.fonttattoodesign.R;

/**
 * My Creations: a grid of the exported images in the app's folder, newest first. A tap opens the
 * preview; in select mode taps select, and the selection can be deleted with its project folders.
 */
public class TattooMyCreationActivity extends AppCompatActivity {

    /** The grid's list (the adapter's paths). */
    public ArrayList<String> creationPaths = new ArrayList<>();
    /** The adapter's selectedPaths. */
    public ArrayList<String> selectedPaths;
    public CheckBox selectAllCheckBox;
    public View selectView;
    public View deleteView;
    public CreationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tattoo_activity_my_creation);
        selectView = findViewById(R.id.btn_creation_select);
        deleteView = findViewById(R.id.creation_delete_bar);
        selectAllCheckBox = findViewById(R.id.cb_creation_select_all);
        RecyclerView list = findViewById(R.id.rv_my_creations);
        // The grid has three columns.
        list.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new CreationAdapter(this, creationPaths, new MyCreationSelectionListener(this));
        // This is the same list object as the adapter's, not a copy, so it can only be taken after
        // the adapter exists.
        selectedPaths = adapter.selectedPaths;
        list.setAdapter(adapter);
        findViewById(R.id.btn_creation_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        selectView.setOnClickListener(new MyCreationToggleListener(this));
        findViewById(R.id.btn_creation_delete).setOnClickListener(new MyCreationDeleteListener(this));
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first keeps select-all from adding paths that were already selected a
                // second time. Unchecking the box leaves the selection empty.
                selectedPaths.clear();
                if (selectAllCheckBox.isChecked()) {
                    selectedPaths.addAll(creationPaths);
                }
                // Every cell's check state may have changed, so the whole grid is rebound.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** Reloads on every return, e.g. after the preview deleted an image. */
    @Override
    protected void onResume() {
        super.onResume();
        loadCreations();
    }

    public void loadCreations() {
        creationPaths.clear();
        // listFiles returns null when the folder does not exist or cannot be read; the grid then
        // stays empty.
        File[] files = TattooStorageUtils.getStorageDirectory(this, getString(R.string.app_folder_name)).listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Comparing b before a sorts newest first: a file modified at 200 comes before
                    // one modified at 100.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                // Subfolders are skipped, so only files reach the grid.
                if (file.isFile()) {
                    creationPaths.add(file.getAbsolutePath());
                }
            }
        }
        // The adapter is notified after the list is refilled, so it never binds against a
        // half-built list.
        adapter.notifyDataSetChanged();
    }

    /** Deletes the selected images and their Project Save folders, then leaves select mode. */
    public class DeleteTask extends AsyncTask<Void, Void, Void> {

        /**
         * The copy is taken in the constructor. Clearing selectedPaths in onPostExecute, or
         * further taps while the task runs, therefore cannot change what gets deleted.
         */
        private final ArrayList<String> paths = new ArrayList<>(selectedPaths);

        public DeleteTask(Void unused) {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String projects = TattooStorageUtils.getStorageDirectory(TattooMyCreationActivity.this, "") + "/Project Save/";
            for (String path : paths) {
                // The boolean result is ignored, so a file that cannot be deleted reappears after
                // the reload.
                new File(path).delete();
                try {
                    // The project folder is named after the image without its extension: "abc.png"
                    // maps to ".../Project Save/abc". An IOException is printed, and the loop
                    // moves on to the next path.
                    FileUtils.deleteDirectory(new File(projects + FilenameUtils.removeExtension(new File(path).getName())));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // This runs on the main thread once every path has been tried. It resets select mode,
            // the select-all box and the bars, then rereads the folder.
            selectedPaths.clear();
            selectAllCheckBox.setChecked(false);
            adapter.multiSelectMode = false;
            deleteView.setVisibility(View.GONE);
            selectView.setVisibility(View.VISIBLE);
            loadCreations();
        }
    }
}
