/*
 * Lets the user browse the device's folders in a dialog and hands the result to a Listener.
 * onCreate wires up the path label, the counter, the list and the up, cancel and OK buttons, then
 * opens the start folder. Each openDirectory call replaces the adapter's entries with the folder's
 * visible subfolders and matching files. The selected set lasts across folder changes; when OK is
 * pressed it is copied, together with the shown folder, into the Listener call.
 */
package app.filepicker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.tattoo.ui.GraphicsUtils;
import app.tattoo.ui.Theme;

import jalteno.tattoomaker.fonttattoodesign.R;

/**
 * File browser dialog. Folders come first, then the files with one of the given extensions.
 * FILE_CHOOSER picks one file by tapping it, FILES_CHOOSER ticks several, DIRECTORY_CHOOSER picks
 * the folder being shown. OK reports the shown folder and the ticked files.
 */
public class FilePickerDialog extends Dialog implements FileViewHolder.PickerHost {

    public enum Mode {FILE_CHOOSER, FILES_CHOOSER, DIRECTORY_CHOOSER}

    public interface Listener {
        void onSelected(String path, ArrayList<File> files);

        void onItemClicked(File f);
    }

    public interface OnFileSelectedListener {
        void onFileSelected(PickerFile f);
    }

    public Mode mode;
    public OnFileSelectedListener fileListener;
    /**
     * A LinkedHashSet keeps the order in which items were ticked and holds each one at most once.
     * Because it is copied into an ArrayList<File> on OK, PickerFile is a File.
     */
    public final Set<PickerFile> selected = new LinkedHashSet<PickerFile>();
    public TextView counter;

    public final Listener listener;
    public final String startPath, okText, title;
    public final List<String> extensions;
    public final Drawable fileIcon, folderIcon;
    /**
     * Set by openDirectory before listing, so the up and OK buttons always read the folder opened
     * last.
     */
    public String currentDir;
    public TextView pathView;
    public FileAdapter adapter;

    /**
     * extensions must not be null, since Arrays.asList rejects a null array. The list is compared
     * with equals, so its entries must match what GraphicsUtils.getFileExtension returns exactly.
     */
    public FilePickerDialog(Activity activity, Mode mode, String startPath, String okText, String title,
                            String[] extensions, int fileIconRes, int folderIconRes, Listener listener) {
        super(activity);
        this.mode = mode;
        this.startPath = startPath;
        this.okText = okText;
        this.title = title;
        this.extensions = Arrays.asList(extensions);
        this.fileIcon = ContextCompat.getDrawable(activity, fileIconRes);
        this.folderIcon = ContextCompat.getDrawable(activity, folderIconRes);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tattoo_filepicker_dialog);
        if (title != null) {
            setTitle(title);
        }
        // These views and the adapter must exist before openDirectory runs, because it writes to
        // pathView and adapter. For the same reason, openDirectory can't be called before
        // onCreate.
        pathView = findViewById(R.id.filepicker_path);
        counter = findViewById(R.id.filepicker_counter);
        counter.setVisibility(View.GONE);
        RecyclerView list = findViewById(R.id.filepicker_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FileAdapter(this, this);
        list.setAdapter(adapter);

        findViewById(R.id.filepicker_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getParentFile returns null at the file system root, and an unreadable parent
                // can't be listed. In both cases the button does nothing.
                File parent = new File(currentDir).getParentFile();
                if (parent != null && parent.canRead()) {
                    openDirectory(parent.getAbsolutePath());
                }
            }
        });
        findViewById(R.id.filepicker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button ok = findViewById(R.id.filepicker_ok);
        if (okText != null) {
            ok.setText(okText);
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no shown folder the path falls back to Theme.NONE. The ticked files are
                // copied, so later changes to selected don't reach the listener.
                listener.onSelected(currentDir != null ? currentDir : Theme.NONE,
                        new ArrayList<File>(selected));
                dismiss();
            }
        });

        // With no start path, browsing begins at the external storage root.
        openDirectory(startPath != null ? startPath
                : Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /** Shows the folder at path; ticked files stay ticked. */
    public void openDirectory(String path) {
        currentDir = path;
        pathView.setText(path);
        // listFiles returns null when the path is not a folder that can be listed; the entry list
        // then stays empty instead of failing.
        File[] children = new File(path).listFiles();
        List<PickerFile> files = new ArrayList<PickerFile>();
        if (children != null) {
            // Arrays.sort orders File objects by path name, so entries reach the grouping sort
            // already in name order.
            Arrays.sort(children);
            for (File f : children) {
                // Names starting with a dot are treated as hidden and never listed.
                if (f.getName().startsWith(".")) continue;
                if (f.isDirectory()) {
                    files.add(new PickerFile(f.getPath(), folderIcon, false));
                } else if (extensions.contains(GraphicsUtils.getFileExtension(f.getName()))) {
                    // The last argument is true only for matching files in FILES_CHOOSER mode;
                    // folders always get false.
                    files.add(new PickerFile(f.getPath(), fileIcon, mode == Mode.FILES_CHOOSER));
                }
            }
        }
        // A stable sort, so folders come first and both groups keep their name order.
        Collections.sort(files);
        adapter.files = files;
        adapter.notifyDataSetChanged();
    }
}
