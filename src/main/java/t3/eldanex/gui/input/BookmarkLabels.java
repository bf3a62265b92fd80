package t3.eldanex.gui.input;

/**
 * Counts the script bookmarks read without a label, to number their placeholder labels.
 */
final class BookmarkLabels {

	/**
	 * Shared by all instances for the whole process; nothing here resets it.
	 */
	static int blankCount;

	private BookmarkLabels() {
	}
}
