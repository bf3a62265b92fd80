package utils.docsview;

/**
 * The kind of tab a documents view is embedded in.
 */
public enum DocsViewKind {
	/**
	 * A view is embedded in exactly one of these two tab kinds.
	 */
	SQL_QUERY, INTELLISHELL
}
