package utils.docsview;

/**
 * How a documents view presents its documents.
 */
public enum DocsViewMode {
	/**
	 * The only mode there is, so every view presents documents this way.
	 */
	DEFAULT
}
