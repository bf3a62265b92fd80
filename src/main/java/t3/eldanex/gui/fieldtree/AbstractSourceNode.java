package t3.eldanex.gui.fieldtree;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnection;
import t3.utils.query.execution.cursor.DocumentCursor;

/**
 * A place documents are read from for the field tree and the source wizard: a saved connection (by id), a database and
 * what subclasses add.
 */
public abstract class AbstractSourceNode {

	/**
	 * The kinds of source.
	 */
	public enum SourceType {
		/**
		 * toMap saves this constant's name as "type", so renaming it changes saved maps.
		 */
		SINGLE_COLLECTION;
	}

	/**
	 * The id of the saved connection.
	 */
	protected final UUID uuid;

	protected final String databaseName;

	protected final SourceType sourceType;

	/**
	 * All three are kept as given, without null checks.
	 */
	protected AbstractSourceNode(final UUID uuid, final String databaseName, final SourceType sourceType) {
		this.uuid = uuid;
		this.databaseName = databaseName;
		this.sourceType = sourceType;
	}

	public abstract UUID getUuid();

	/**
	 * A cursor over a sample of the source: the fetch mode picks which documents, limit how many.
	 */
	public abstract DocumentCursor createCursor(ServerConnection connection, FetchMode mode, int limit);

	/**
	 * A cursor over every document of the source.
	 */
	public abstract DocumentCursor createAllCursor(ServerConnection connection, boolean optimize);

	public abstract String getLocationText();

	public abstract StyledString getStyledLocationText();

	public abstract String getDisplayName();

	public abstract String getConnectionLabel();

	public abstract String getDatabaseName();

	public abstract String getCollectionName();

	public abstract String getServerDetails();

	public abstract String getAuthDetails();

	public abstract String getQueryText();

	/**
	 * The saved connection, or null when it was deleted.
	 */
	public Connection2 getConnection() {
		return ConnectionManager.getInstance().getConnection(uuid);
	}

	public String getDatabaseLabel() {
		return databaseName;
	}

	public String getCollectionLabel() {
		return getCollectionName();
	}

	public Map toMap() {
		final Map map = new HashMap();
		map.put("type", sourceType.name());
		// String.valueOf writes "null" for a missing id instead of throwing.
		map.put("connection", String.valueOf(uuid));
		map.put("database", databaseName);
		return map;
	}

	protected static String serverDetailsOf(final Connection2 connection) {
		// A deleted connection shows as empty server details rather than failing.
		return connection == null ? "" : connection.toShortString();
	}

	protected static String authDetailsOf(final Connection2 connection) {
		// A deleted connection, or one without authentication, shows the same text.
		if (connection == null || !connection.isAuthenticationEnabled()) {
			return "No authentication";
		}
		return connection.getUserName() + "@" + connection.getAuthDatabase() + " (" + connection.getAuthMechanism() + ")";
	}
}
