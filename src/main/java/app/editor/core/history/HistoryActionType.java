package app.editor.core.history;

/**
 * Kind of a history entry. The order is fixed: AppUtils.bundleKindOf maps ordinals 0-2 to text,
 * 3-5 to shape and 6 to the background.
 */
public enum HistoryActionType {
    text_create, text_delete, text_action, shape_create, shape_delete, shape_action, bg_action
}
