package app.utils;

/**
 * The kinds of tab whose namespaces are remembered as recently used.
 */
public enum RecentKind {
	/**
	 * SQL tabs are the only kind listed.
	 */
	SQL
}
