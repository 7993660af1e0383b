/*
 * Fills a sectioned list of fonts from one of three sources picked by loadFonts: bundled asset
 * folders (mode 0), user directories kept in preferences (mode 1), or recently used fonts (mode
 * 2). Items of type 1 are section headers and items of type 0 are font rows. getView inflates a
 * separate layout for each and draws every row's name in its own typeface. Tapping a row either
 * opens the subscription screen or records the font as recent, hands its path to the selection
 * listener and highlights it. Preference lists are single strings joined with a fixed separator.
 */
package app.fontpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

import app.pro.PremiumPrefs;
import app.tattoo.ui.GraphicsUtils;
import app.tattoo.ui.Theme;

import jalteno.fonttattoo.tattoodesign.subscribe.TattooSubscribeActivity;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooPinnedSectionListView;

public class FontListAdapter extends ArrayAdapter<FontItem>
		implements TattooPinnedSectionListView.SectionAdapter, Filterable {

	/**
	 * Recent asset fonts and recent user-file fonts are kept under separate keys, each as a joined
	 * path list that the row click handler caps at ten entries.
	 */
	private static final String FONTs_PREFS_KEY = "last_fonts";
	private static final String USER_FONTs_PREFS_KEY = "last_userFonts";

	/**
	 * Set by loadFonts. The click handler reads it to choose which recent list to update; mode 2
	 * updates neither list.
	 */
	public int sourceMode;
	public boolean hasFonts = false;
	public RefreshListener refreshListener;
	public FontSelectionListener selectionListener;
	/**
	 * Starts at 0, so the item at position 0 is highlighted until a row is tapped, if that item is
	 * a font row.
	 */
	public int selectedPosition;

	public Context context;
	public PremiumPrefs subscription;

	/**
	 * TextUtils.split returns an empty array for an empty string, so an unset key gives size 0. In
	 * that case the list is seeded with the public Downloads directory and Theme.DEFAULT_SECTION,
	 * committed, and then re-read from preferences.
	 */
	public static ArrayList<String> loadUserFontDirs(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		ArrayList<String> userFontDirList = new ArrayList<>(Arrays.asList(TextUtils.split(prefs.getString("userFontDirs", ""), "‚‗‚")));
		if (userFontDirList.size() == 0) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			userFontDirList = new ArrayList<>();
			userFontDirList.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
			userFontDirList.add(Theme.DEFAULT_SECTION);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("userFontDirs", TextUtils.join("‚‗‚", userFontDirList.toArray(new String[userFontDirList.size()])));
			editor.commit();
			return new ArrayList<>(Arrays.asList(TextUtils.split(prefs.getString("userFontDirs", ""), "‚‗‚")));
		}
		return userFontDirList;
	}

	/**
	 * Items are appended to whatever the adapter already holds. A mode other than 0, 1 or 2 adds
	 * nothing and leaves sourceMode as it was.
	 */
	public void loadFonts(int mode)
	{
		SharedPreferences prefs;

		if (mode == 1) {
			sourceMode = 1;
			ArrayList<String> userFontDirList = loadUserFontDirs(getContext());

			for (String userFontPath : userFontDirList) {
				File f = new File(userFontPath);
				if (!f.exists()) {
					// listFiles returns null when the path is not a readable directory, for
					// example if mkdirs failed, which is why the null check follows.
					f.mkdirs();
				}
				File[] fontElements = f.listFiles();
				// A header is built for each directory but added only before its first matching
				// font, so a directory with no .ttf or .otf files gets no section at all.
				FontItem fontPathSectionItem = new FontItem(1, userFontPath, null, null, true);
				boolean sectionItemAdded = false;
				if (fontElements != null) {
					for (File fontFile : fontElements) {
						String extension = GraphicsUtils.getFileExtension(fontFile.getName());
						String baseName = GraphicsUtils.getBaseName(fontFile.getName());
						if (baseName.length() > 0 && extension.length() > 0 && (extension.equals("ttf") || extension.equals("otf"))) {
							FontItem fontListNameItem = new FontItem(0, null, baseName, fontFile.getPath(), true);
							if (!sectionItemAdded) {
								add(fontPathSectionItem);
								sectionItemAdded = true;
							}
							add(fontListNameItem);
							hasFonts = true;
						}
					}
				}
			}
		}
		else if (mode == 0) {
			sourceMode = 0;
			try {

				AssetManager assetManager = getContext().getAssets();
				BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open("fonts/list")));

				String[] categories = null;
				String fontDirName;

				// only the last line of the list file is used
				while ((fontDirName = reader.readLine()) != null) {
					categories = fontDirName.split(";");
				}

				reader.close();

				// categories stays null when the list asset is empty, and then no sections are
				// added.
				if (categories != null) {
					for (String fontPath : categories) {
						String categoryName = "fonts/" + fontPath;
						String[] files = assetManager.list(categoryName);
						// Asset sections are added even when the folder holds no files, and they
						// are never deletable.
						add(new FontItem(1, fontPath, null, null, false));
						for (String fileName : files) {
							// Each asset file name must contain a dot. Otherwise lastIndexOf
							// returns -1, substring throws an unchecked exception, and the
							// IOException handler does not catch it.
							String fontFileName = fileName.substring(0, fileName.lastIndexOf("."));
							String displayNameFileName = fontFileName;

							// A name starting with "{" that holds a script tag shows a localized
							// sample instead of the file name; for example, "{a}-Naskh.ttf"
							// becomes "{a}-Naskh" and then sample_arabic. Other names keep their
							// base name.
							if(fontFileName.startsWith("{"))
							{
								if(fontFileName.contains("{a}-"))
								{
									displayNameFileName = getContext().getString(R.string.sample_arabic);
								}
								else if(fontFileName.contains("{t}-"))
								{
									displayNameFileName = getContext().getString(R.string.sample_tamil);
								}
								else if(fontFileName.contains("{u}-"))
								{
									displayNameFileName = getContext().getString(R.string.sample_urdu);
								}
							}

							// The path is relative to the assets, for example
							// "fonts/Script/Foo.ttf", which getView loads through createFromAsset.
							add(new FontItem(0, null, displayNameFileName, categoryName + "/" + fileName, false));
							hasFonts = true;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else if (mode == 2) { // recently used fonts
			sourceMode = 2;
			prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
			ArrayList<String> fontList = new ArrayList<>(Arrays.asList(TextUtils.split(prefs.getString(FONTs_PREFS_KEY, ""), "‚‗‚")));
			ArrayList<String> userFontList = new ArrayList<>(Arrays.asList(TextUtils.split(prefs.getString(USER_FONTs_PREFS_KEY, ""), "‚‗‚")));

			if (!fontList.isEmpty()) {
				for (String fontPath : fontList) {

					// The display name is the text between the last "/" and the last "."; for
					// example, "fonts/Script/Foo.ttf" gives "Foo".
					String fontListName = fontPath.substring(fontPath.lastIndexOf("/") + 1, fontPath.lastIndexOf("."));
					String displayItem = fontListName;

					if(fontListName.startsWith("{")){
						if(fontListName.contains("{a}-"))
						{
							displayItem =  getContext().getString(R.string.sample_arabic);
						}
						else if(fontListName.contains("{t}-"))
						{
							displayItem =  getContext().getString(R.string.sample_tamil);
						}
						else if(fontListName.contains("{u}-"))
						{
							displayItem =  getContext().getString(R.string.sample_urdu);
						}
					}

					add(new FontItem(0, null, displayItem, fontPath, false));
					hasFonts = true;
				}
			}
			if (!userFontList.isEmpty()) {
				// Recent user-file fonts sit under their own non-deletable header, while recent
				// asset fonts above them get no header.
				add(new FontItem(1, getContext().getString(R.string.title_section3), null, null, false));
			}
			for (String userFontPath : userFontList) {
				add(new FontItem(0, null, userFontPath.substring(userFontPath.lastIndexOf("/") + 1, userFontPath.lastIndexOf(".")), userFontPath, false));
				hasFonts = true;
			}
		}
	}

	public FontListAdapter(Context ctx, int resourceId, FontSelectionListener selectionListener, RefreshListener refreshListener) {
		super(ctx, resourceId);
		this.selectionListener = selectionListener;
		this.refreshListener = refreshListener;
		context = ctx;
		subscription = new PremiumPrefs(ctx);
	}

	@Override
	public boolean isSectionType(int type) {
		return type == 1;
	}

	@Override
	public void clear()
	{
		super.clear();
		// The flag is reset along with the items so that it only reflects rows added after the
		// clear.
		hasFonts = false;
	}

	@Override
	public int getItemViewType(int position) {
		FontItem item = getItem(position);
		return item.type;
	}

	@Override
	public int getViewTypeCount() {
		// The two view types match item.type values 0 and 1. The list recycles a convertView only
		// for the same type, so a reused view already has the right layout.
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FontItem item = getItem(position);

		if (convertView == null) {
			if (item.type == 1) {
				convertView = LayoutInflater.from(getContext())
						.inflate(R.layout.tattoo_font_item_section, parent, false);
			} else if (item.type == 0) {
				convertView = LayoutInflater.from(getContext())
						.inflate(R.layout.tattoo_font_item, parent, false);
			}
		}

		if (item.type == 1) {
			((TextView) convertView.findViewById(R.id.section_title)).setText(item.title);
			((TextView) convertView.findViewById(R.id.section_title)).setVisibility(
					View.GONE);

			View deleteBtn = convertView.findViewById(R.id.deleteSection);
			// Only deletable headers (user directories from mode 1) other than the default section
			// show the button. Visibility is set in both branches because recycled views keep
			// their previous state.
			if (item.deletable && !item.title.equals(Theme.DEFAULT_SECTION)) {
				deleteBtn.setVisibility(View.VISIBLE);
				deleteBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						builder.setMessage(getContext().getString(R.string.confirm_removal) + item.title)
								.setTitle(R.string.confirm_operation)
								.setNegativeButton(android.R.string.cancel, null)
								.setPositiveButton(android.R.string.yes, new DeleteConfirmListener(FontListAdapter.this, item));
						AlertDialog dialog = builder.create();
						dialog.setOnShowListener(new FontDialogShowListener(FontListAdapter.this, dialog));
						dialog.show();
					}
				});
			} else {
				deleteBtn.setVisibility(View.GONE);
			}
		} else if (item.type == 0) {
			final TextView tv = (TextView) convertView.findViewById(R.id.tvName);
			final TextView tvno =  convertView.findViewById(R.id.tvno);

			ImageView proFont = convertView.findViewById(R.id.font_pro);
			final ImageView selected = (AppCompatImageView) convertView.findViewById(R.id.selected_item);
			tv.setSingleLine(true);
			tv.setText(item.name);

			// The number shown is the adapter position, so headers count too.
			tvno.setText(""+position);
			// The path is tried first as an asset path (mode 0 and recent asset fonts), then as a
			// file path (user fonts), and falls back to the default typeface.
			try {
				tv.setTypeface(Typeface.createFromAsset(getContext().getAssets(), item.path));
			} catch (Exception e) {
				try {
					tv.setTypeface(Typeface.createFromFile(item.path));
				} catch (Exception fileException) {
					tv.setTypeface(Typeface.DEFAULT);
				}
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Positions from 3 up need a subscription and open the subscribe screen
					// instead of selecting. Headers count, so in mode 0 position 0 is a header and
					// only rows 1 and 2 are free.
					if(position > 2 && !subscription.isAdRemoved())
					{
						//open subscribe screen
						Intent intent = new Intent(context, TattooSubscribeActivity.class);
						context.startActivity(intent);
					}
					else {

						// The path is moved to the front without duplicates and the list is
						// trimmed to ten. For example, tapping the third entry makes it first, and
						// an eleventh new path pushes out the oldest. apply writes the change in
						// the background.
						if (sourceMode == 0 || sourceMode == 1) {
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
							String prefsKey = sourceMode == 0 ? FONTs_PREFS_KEY : USER_FONTs_PREFS_KEY;
							ArrayList<String> fontList = new ArrayList<>(Arrays.asList(TextUtils.split(prefs.getString(prefsKey, ""), "‚‗‚")));
							fontList.remove(item.path);
							fontList.add(0, item.path);
							while (fontList.size() > 10) {
								fontList.remove(fontList.size() - 1);
							}
							prefsKey = sourceMode == 0 ? FONTs_PREFS_KEY : USER_FONTs_PREFS_KEY;
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString(prefsKey, TextUtils.join("‚‗‚", fontList.toArray(new String[fontList.size()])));
							editor.apply();
						}

						// The listener is expected to be a FontListFragment.
						if (selectionListener != null) {
							((FontListFragment) selectionListener).textSelector.setFontToSelected(item.path);
						}

						selectedPosition = position;
						// Redrawing moves the accent color to the newly tapped row and clears it
						// from the old one.
						notifyDataSetChanged();
					}
				}
			});

			// The check icon is hidden on every row; selection shows only through the accent text
			// color.
			selected.setVisibility(View.INVISIBLE);
			if (selectedPosition == position) {
				tv.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
				tvno.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
			} else {
				tv.setTextColor(getContext().getResources().getColor(R.color.text_color));
				tvno.setTextColor(getContext().getResources().getColor(R.color.text_color));
			}


			// The pro badge marks the same positions that the click handler gates, unless ads are
			// removed.
			if(subscription.isAdRemoved() || position < 3) {
				proFont.setVisibility(View.GONE);
			}
			else {
				proFont.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Declares no methods. The row click handler casts the listener to FontListFragment to reach
	 * its text selector.
	 */
	public interface FontSelectionListener {
	}

	/** A font list page: it receives the font selections of its adapter. */
	public interface Host extends FontSelectionListener {
	}

	/**
	 * Declares no methods. DeleteConfirmListener casts it to FontPickerHostHolder to refresh the
	 * list.
	 */
	public interface RefreshListener {
	}
}
