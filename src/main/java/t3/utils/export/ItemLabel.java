package t3.utils.export;

/**
 * Describes the source or target of an import or export for labels and tooltips: its connection, database and
 * collection, what is missing, and whether it is locked against writes.
 */
public interface ItemLabel {

	String getSourceName();

	String getConnectionName();

	/**
	 * The database, or null for a label of a connection alone.
	 */
	default String getDatabaseName() {
		return null;
	}

	default String getCollectionName() {
		return null;
	}

	default String getConnectionTooltip() {
		return getConnectionName();
	}

	default String getCollectionTooltip() {
		return null;
	}

	/**
	 * What the user still has to choose, or null when nothing is missing.
	 */
	String getMissingMessage();

	/**
	 * Whether the connection is locked read-only.
	 */
	boolean isLocked();
}
