package t3.eldanex.gui.bookmarks;

/**
 * A tab listing saved queries and scripts; File > Open File reloads it from the store.
 */
public interface BookmarkPanel {

	/**
	 * Reloads the listing from the store.
	 */
	void reload();
}
