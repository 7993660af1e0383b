/*
 * Shows one tab of the font picker as a searchable, sectioned list, where the "section_number"
 * argument (0, 1 or 2) chooses which set the adapter loads. onCreateView builds the views and
 * adapter, and onViewCreated does the first refreshFontList, which needs both to exist. Only tab 1
 * shows controls to copy font files into the external "fonts" folder or add a font directory to a
 * preference list; both actions reload the list. The search field filters the adapter as the user
 * types. onPause marks the list stale so tab 1 reloads on resume, picking up fonts added while the
 * page was away.
 */
package app.fontpicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import app.tattoo.ui.GraphicsUtils;
import app.tattoo.ui.Theme;
import app.filepicker.FilePickerDialog;

import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooPinnedSectionListView;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooTextSelector;

public class FontListFragment extends Fragment implements FontListAdapter.Host, Serializable {

    public transient View rootView;
    public transient TattooPinnedSectionListView listView;
    public transient FontListAdapter adapter;

    public transient View clearSearchButton, addFontsButton, changeDirsButton;
    public transient EditText searchField;
    public transient TextView noUserFontsWarning;
    public transient TextView noFontsWarning;
    /**
     * Set on every pause and cleared only after tab 1 reloads in onResume.
     */
    public transient boolean pendingRefresh;

    public transient TattooTextSelector textSelector;

    /**
     * Clears the adapter and refills it for this tab, then shows the tab's warning when nothing
     * usable loaded, meaning the adapter is empty or its hasFonts flag is false; tab 2 has no
     * warning, and any other index leaves the list empty.
     */
    public void refreshFontList() {
        adapter.clear();
        // A missing argument reads as 0, so such a page behaves as the first tab.
        int tabIndex = getArguments().getInt("section_number");
        if (tabIndex == 0) {
            adapter.loadFonts(0);
            if (!adapter.isEmpty() && adapter.hasFonts) {
                noFontsWarning.setVisibility(View.GONE);
            } else {
                noFontsWarning.setVisibility(View.VISIBLE);
            }
        } else if (tabIndex == 1) {
            adapter.loadFonts(1);
            if (!adapter.isEmpty() && adapter.hasFonts) {
                noUserFontsWarning.setVisibility(View.GONE);
            } else {
                ArrayList<String> directories = FontListAdapter.loadUserFontDirs(getActivity());
                // setText resets the warning before appending, so repeated refreshes do not stack
                // lines; with directories [/a, /b] the text ends with "\n-/a\n-/b".
                noUserFontsWarning.setText(R.string.warning_no_user_fonts_text);

                for (String dir : directories) {
                    noUserFontsWarning.append("\n");
                    noUserFontsWarning.append("-");
                    noUserFontsWarning.append(dir);
                }

                noUserFontsWarning.setVisibility(View.VISIBLE);
            }
        } else if (tabIndex == 2) {
            adapter.loadFonts(2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tattoo_fragment_font_select, container, false);

        listView = (TattooPinnedSectionListView) rootView.findViewById(R.id.font_listView);

        noUserFontsWarning = (TextView) rootView.findViewById(R.id.textview_warning_no_user_fonts);
        noFontsWarning = (TextView) rootView.findViewById(R.id.textview_warning_no_fonts);

        searchField = (EditText) rootView.findViewById(R.id.searchFontsText);

        changeDirsButton = rootView.findViewById(R.id.changeFontDirs);
        addFontsButton = rootView.findViewById(R.id.addFonts);
        addFontsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file chooser offers only ttf and otf files; the chosen files are copied, not
                // referenced in place.
                FilePickerDialog dialog = new FilePickerDialog(getActivity(), FilePickerDialog.Mode.FILES_CHOOSER, null, getString(R.string.add_selected), null, new String[]{"ttf", "otf"}, R.drawable.file_picker_font, R.drawable.file_picker_folder, new FilePickerDialog.Listener() {
                    @Override
                    public void onSelected(String path, ArrayList<File> files) {
                        String fontsDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fonts";
                        // Each file is copied under its own name, and a failed copy is only logged
                        // so the remaining files are still tried; the list reloads once, after all
                        // copies.
                        for (File fontFile : files) {
                            try {
                                GraphicsUtils.copyFile(fontFile, new File(fontsDir, fontFile.getName()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        refreshFontList();
                    }

                    @Override
                    public void onItemClicked(File clicked) {

                    }
                });
                dialog.show();
            }
        });

        changeDirsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choose font dirs
                FilePickerDialog dialog = new FilePickerDialog(getActivity(), FilePickerDialog.Mode.DIRECTORY_CHOOSER, null, getString(R.string.add_directory), null, new String[]{"ttf", "otf"}, R.drawable.file_picker_font, R.drawable.file_picker_folder, new FilePickerDialog.Listener() {
                    @Override
                    public void onSelected(String path, ArrayList<File> files) {
                        // A chosen path equal to Theme.NONE is ignored and stores nothing.
                        if (!path.equals(Theme.NONE)) {
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
                            // The directories live in one preference string joined by a fixed
                            // separator; an empty stored value splits to an empty list.
                            ArrayList<String> fontDirs = new ArrayList<String>(Arrays.asList(TextUtils.split(pref.getString("userFontDirs", ""), "‚‗‚")));
                            // Removing the path before inserting it at the front keeps each
                            // directory once and puts the newest first: stored [/x, /y], picking
                            // /y, gives [/y, /x].
                            fontDirs.remove(path);
                            fontDirs.add(0, path);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("userFontDirs", TextUtils.join("‚‗‚", fontDirs.toArray(new String[]{})));
                            // commit writes synchronously, so the refreshFontList that follows
                            // reads the updated directory list.
                            editor.commit();
                            refreshFontList();
                        }
                    }

                    @Override
                    public void onItemClicked(File clicked) {

                    }
                });
                dialog.show();
            }
        });

        clearSearchButton = rootView.findViewById(R.id.clearSearchFont);
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchField.getText().clear();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0); // hide
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every change, including the clear done by the clear-search
                // button, which restores the full list.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the field holds text.
                clearSearchButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        int tabIndex = getArguments().getInt("section_number", 0);
        // The add-fonts and change-directories controls exist only on the user-fonts tab.
        rootView.findViewById(R.id.custom_fonts_options).setVisibility(tabIndex == 1 ? View.VISIBLE : View.GONE);


        // The adapter must exist before onViewCreated, whose refreshFontList and the search
        // watcher both use it.
        adapter = new FontListAdapter(getActivity(), 0, this, new FontPickerHostHolder(this));
        listView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        refreshFontList();
    }

    @Override
    public void onPause() {
        super.onPause();
        pendingRefresh = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the user-fonts tab reloads here, since only its contents change through files and
        // directories outside this page.
        if (getArguments().getInt("section_number") == 1 && pendingRefresh) {
            refreshFontList();
            pendingRefresh = false;
        }

        // Every resume redraws the rows, whether or not the list was reloaded.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
