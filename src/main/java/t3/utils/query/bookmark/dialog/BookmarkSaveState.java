package t3.utils.query.bookmark.dialog;

/**
 * The outcome of saving or editing a saved query.
 */
public enum BookmarkSaveState {
	BOOKMARK_NOT_SAVED,
	BOOKMARK_DELETED,
	BOOKMARK_SAVED_AND_CHANGED,
	BOOKMARK_SELECTION_FAILURE;

	/**
	 * Only a saved-and-changed outcome counts as saved. A deletion or a selection failure does
	 * not.
	 */
	public boolean isSaved() {
		return this == BOOKMARK_SAVED_AND_CHANGED;
	}
}
