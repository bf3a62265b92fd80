package t3.eldanex.gui.results;

/**
 * Counts the bookmarks loaded without a description, to number their placeholder names.
 */
class CollectionConfig {

	/**
	 * Static and mutable, shared by every caller; nothing here resets it, so numbering goes on
	 * across loads.
	 */
	static int blankEntryCount;

	private CollectionConfig() {
	}
}
