package t3.utils.export.source;

/**
 * The kinds of {@link DataSource}, as stored in their maps.
 */
public enum SourceType {
	/**
	 * Saved maps hold these by name(), so the names are part of the stored form.
	 */
	COLLECTION, QUERY
}
