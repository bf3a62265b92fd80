/*
 * Holds the values an OperationBuilder collected, fixed at construction. The constructor copies
 * each builder field, so later builder changes do not reach a built Operation. The query and
 * update Documents are shared by reference, not copied.
 */
package t3.history.model;

import org.bson.Document;

import t3.utils.connman.ServerConnection;

/**
 * One update or delete on a collection as the collection history sees it: where it runs, which documents it
 * selects and how it changes them.
 */
public class Operation {

	final ServerConnection connection;
	final String database;
	final String collection;
	final OperationType type;
	final OperationKind kind;
	/**
	 * Defaults to an empty Document, but query(null) can make it null; OperationHooks.record then
	 * matches every document.
	 */
	final Document query;
	final Document update;
	/**
	 * Only affects updates: for an update that is not multi, history records at most one document.
	 */
	final boolean multi;
	final boolean readOnly;
	final boolean caseSensitive;
	final boolean upsert;

	Operation(OperationBuilder builder) {
		connection = builder.connection;
		database = builder.database;
		collection = builder.collection;
		type = builder.type;
		kind = builder.kind;
		query = builder.query;
		update = builder.update;
		multi = builder.multi;
		readOnly = builder.readOnly;
		caseSensitive = builder.caseSensitive;
		upsert = builder.upsert;
	}

	public ServerConnection getConnection() {
		return connection;
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}

	public OperationType getType() {
		return type;
	}

	public OperationKind getKind() {
		return kind;
	}

	public Document getQuery() {
		return query;
	}

	public Document getUpdate() {
		return update;
	}

	public boolean isMulti() {
		return multi;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public boolean isUpsert() {
		return upsert;
	}
}
