package utils.docsview;

/**
 * How a documents or diff view is drawn.
 */
public enum DocsViewStyle {
	/**
	 * The only style there is, so every view is drawn this way.
	 */
	DEFAULT
}
