package t3.schema;

/**
 * Which documents a schema analysis reads: all matching ones, the first or last n in sort order,
 * or a random sample of n.
 */
public enum DocumentSelection {
	ALL_DOCS,
	/**
	 * FIRST_DOCS and LAST_DOCS depend on the sort order; RANDOM_DOCS does not.
	 */
	FIRST_DOCS,
	LAST_DOCS,
	RANDOM_DOCS
}
