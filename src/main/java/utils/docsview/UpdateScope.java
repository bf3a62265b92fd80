package utils.docsview;

/**
 * The documents a field change applies to: the current document, those the query matches, or the whole
 * collection.
 */
public enum UpdateScope {
	CURRENT_DOCUMENT,
	/**
	 * Only the documents the view's query matches.
	 */
	QUERY,
	COLLECTION
}
