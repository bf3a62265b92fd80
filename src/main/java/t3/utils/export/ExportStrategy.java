package t3.utils.export;

/**
 * What an import does with a document whose _id is already in the target collection.
 */
public enum ExportStrategy {
	/**
	 * The document is inserted with a new _id.
	 */
	INSERT_WITH_NEW_ID_ON_CLASH
}
