package t3.eldanex.gui.bookmarks;

import app.utils.ItemNoun;

/**
 * The columns of the Query Manager tree; the name column's header names the kind of query.
 */
public enum BookmarkColumn {
	NAME, STATUS, LAST_MODIFIED, LAST_MODIFIED_BY;

	public String getDescription(ItemNoun queryType) {
		switch (this) {
			case NAME:
				// Only NAME uses queryType; the other headers are fixed text.
				return queryType.getDisplayName() + " name";
			case STATUS:
				return "Status";
			case LAST_MODIFIED:
				return "Last modified";
			default:
				return "Last modified by";
		}
	}

	/**
	 * The column whose header reads the given text, or NAME.
	 */
	public static BookmarkColumn getFromName(String name) {
		for (BookmarkColumn column : values()) {
			// NAME is skipped before getDescription(null) is called, since NAME's description
			// would dereference the null. Text that matches nothing gives NAME.
			if (!column.equals(NAME) && column.getDescription(null).equals(name)) {
				return column;
			}
		}
		return NAME;
	}
}
