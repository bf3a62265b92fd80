package t3.utils.bookmarks.ui;

import app.utils.ItemNoun;

/**
 * The two tabs of the history and bookmark window.
 */
public enum ManagerMode {
	BOOKMARK,
	HISTORY;

	/**
	 * The tab's title for the given kind of query, e.g. "Query history" or "Saved scripts".
	 */
	public String getTabTitle(BookmarkTab tab) {
		// HISTORY gives the display name plus " history", and BOOKMARK gives "Saved " plus the
		// plural.
		ItemNoun noun = BookmarkTab.getQueryType(tab);
		return this == HISTORY ? noun.getDisplayName() + " history" : "Saved " + noun.getPlural();
	}
}
