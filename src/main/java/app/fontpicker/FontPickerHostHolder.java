package app.fontpicker;

/**
 * Refresh listener of a font list page: DeleteConfirmListener reloads the page's list through
 * fragment after a font directory is removed.
 */
public class FontPickerHostHolder implements FontListAdapter.RefreshListener {
    public final FontListFragment fragment;

    public FontPickerHostHolder(FontListFragment fragment) {
        this.fragment = fragment;
    }
}
