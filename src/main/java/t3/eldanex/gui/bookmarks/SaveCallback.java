package t3.eldanex.gui.bookmarks;

import t3.eldanex.gui.store.BookmarkItem;

/**
 * Told what a save action found selected: nothing, or the one item.
 */
public interface SaveCallback {

	/**
	 * Called instead of onSelected when the save action found no selection.
	 */
	void onNone();

	void onSelected(BookmarkItem item);
}
