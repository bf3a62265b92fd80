package t3.utils.export;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.connman.ServerConnection;

/**
 * Describes the source or target of an import or export for labels and tooltips: its connection, database and
 * collection, what is missing, and whether it is locked against writes. A script unit's label reads as
 * "source > container > target".
 */
public interface ItemLabel {

	/**
	 * The only method without a default; every other part falls back to it or to null.
	 */
	String getSourceName();

	/**
	 * The connection, by default the source's name.
	 */
	default String getConnectionName() {
		return getSourceName();
	}

	/**
	 * The database, or null for a label of a connection alone.
	 */
	default String getDatabaseName() {
		return null;
	}

	default String getCollectionName() {
		return null;
	}

	/**
	 * The container of the table within the database (a MongoDB database below its connection), or null.
	 */
	default String getSchema() {
		return null;
	}

	/**
	 * The table (a collection), by default the collection.
	 */
	default String getTable() {
		// Defaults to the collection, so MongoDB labels need not override it.
		return getCollectionName();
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
	default String getMissingMessage() {
		return null;
	}

	/**
	 * Whether the connection is locked read-only.
	 */
	default boolean isLocked() {
		return false;
	}

	default String describe() {
		return getSourceName();
	}

	default StyledString getStyledLabel() {
		// By default the label is the describe() text without styling.
		return new StyledString(describe());
	}

	/**
	 * What holds the target, by default the database.
	 */
	default String getContainerName() {
		// This and getTargetName give the middle and last parts of "source > container > target".
		return getDatabaseName();
	}

	/**
	 * By default the collection.
	 */
	default String getTargetName() {
		return getCollectionName();
	}

	/**
	 * The colour registry key the container is shown in, or null for plain text.
	 */
	default String getContainerStyle() {
		return null;
	}

	default String getTargetStyle() {
		return null;
	}

	/**
	 * The connection's name and servers, or null without a connection.
	 */
	default String connectionTooltipOf(ServerConnection connection) {
		if (connection == null) {
			return null;
		}
		// The display name, then the short server form in parentheses.
		return connection.getServer().getDisplayName() + " (" + connection.getServer().toShortString() + ")";
	}

	/**
	 * The connection's name with this label's database and collection, or null while one of them is missing.
	 */
	default String collectionTooltipOf(ServerConnection connection) {
		// Returns null while any part is missing, so no partial tooltip is shown.
		if (connection == null || getDatabaseName() == null || getCollectionName() == null) {
			return null;
		}
		return connection.getServer().getDisplayName() + ": " + getDatabaseName() + "." + getCollectionName();
	}
}
