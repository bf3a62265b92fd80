package t3.utils.export;

/**
 * Describes the source or target of an import or export for labels and tooltips: its connection, database and
 * collection, what is missing, and whether it is locked against writes.
 */
public interface ItemLabel {

	String getSourceName();

	String getConnectionName();

	String getDatabaseName();

	String getCollectionName();

	String getConnectionTooltip();

	String getCollectionTooltip();

	/**
	 * What the user still has to choose, or null when nothing is missing.
	 */
	String getMissingMessage();

	/**
	 * Whether the connection is locked read-only.
	 */
	boolean isLocked();
}
