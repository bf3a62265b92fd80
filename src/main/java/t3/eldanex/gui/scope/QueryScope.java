package t3.eldanex.gui.scope;

import java.util.UUID;

/**
 * The connection, database and collection a saved query was saved on.
 */
public class QueryScope {

	private final UUID connectionId;
	private final String database;
	private final String collection;

	/**
	 * The values are kept as given, and nulls are not rejected.
	 */
	public QueryScope(UUID connectionId, String database, String collection) {
		this.connectionId = connectionId;
		this.database = database;
		this.collection = collection;
	}
}
