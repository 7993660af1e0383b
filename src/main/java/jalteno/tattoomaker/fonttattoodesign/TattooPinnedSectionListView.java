package jalteno.tattoomaker.fonttattoodesign;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List of rows grouped under section headers; the adapter tells which view types are headers.
 */
public class TattooPinnedSectionListView extends ListView {

    public interface SectionAdapter extends ListAdapter {
        boolean isSectionType(int viewType);
    }

    public TattooPinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
