/*
 * Once the user confirms, this removes the section's title (a directory path) from the
 * "userFontDirs" preference and commits the change synchronously. That preference is one string
 * joined with a separator. It then asks the host fragment to rebuild the font list, so the removed
 * directory's section disappears.
 */
package app.fontpicker;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final FontListAdapter adapter;
    public final FontItem item;

    public DeleteConfirmListener(FontListAdapter adapter, FontItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(adapter.getContext());
        ArrayList<String> userFontDirList = new ArrayList<>(Arrays.asList(TextUtils.split(prefs.getString("userFontDirs", ""), "‚‗‚")));
        // remove drops only the first entry equal to the title, so a duplicated path would still
        // leave one copy behind.
        userFontDirList.remove(item.title);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("userFontDirs", TextUtils.join("‚‗‚", userFontDirList.toArray(new String[userFontDirList.size()])));
        editor.commit();
        ((FontPickerHostHolder)adapter.refreshListener).fragment.refreshFontList();

    }
}
