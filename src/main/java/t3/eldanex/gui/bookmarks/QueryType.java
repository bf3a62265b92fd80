package t3.eldanex.gui.bookmarks;

/**
 * The kinds of entries of the Query Manager: the four kinds of saved queries and the folder kinds.
 */
public enum QueryType {
	COLLECTION("Collection find"),
	SQL("SQL"),
	AGGREGATION("Aggregation"),
	SCRIPT("Script"),
	FOLDER("Folder"),
	LOCAL_FOLDER("Local folder"),
	SHARED_FOLDER("Shared folder");

	private final String description;

	QueryType(String description) {
		this.description = description;
	}

	/**
	 * The text given at the constant, e.g. "Collection find" for COLLECTION.
	 */
	public String getDescription() {
		return description;
	}
}
