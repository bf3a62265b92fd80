package t3.utils.export;

/**
 * What an import does with a document whose _id is already in the target collection.
 */
public enum ExportStrategy {
	/**
	 * The document is inserted with a new _id.
	 */
	INSERT_WITH_NEW_ID_ON_CLASH("Insert with a new _id", "a document whose _id is taken is inserted with a new _id"),
	/**
	 * The document replaces the one with its _id.
	 */
	OVERWRITE_EXISTING("Overwrite", "a document whose _id is taken replaces the existing document");

	private final String title;
	private final String description;

	ExportStrategy(String title, String description) {
		this.title = title;
		this.description = description;
	}

	/**
	 * For example: "Overwrite: a document whose _id is taken replaces the existing document".
	 */
	public String toLongDescription() {
		return title + ": " + description;
	}
}
