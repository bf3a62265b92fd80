/*
 * Collects an Operation's settings through chained setters, each of which returns the builder.
 * `build` copies the current values into a new Operation, so one builder can produce several
 * operations.
 */
package t3.history.model;

import org.bson.Document;

import t3.utils.connman.ServerConnection;

/**
 * Builds an {@link Operation}; a delete or update selects the documents its query matches, all of them unless
 * {@link #multi(boolean)} is false for an update.
 */
public class OperationBuilder {

	ServerConnection connection;
	String database;
	String collection;
	/**
	 * Has no default; set it before history is recorded, since OperationHooks.record writes its
	 * name into each record and picks the update or delete option by it.
	 */
	OperationType type;
	/**
	 * Defaults describe a query-selected operation whose empty query matches every document. It
	 * applies to all matches, is case-sensitive, does not upsert and is not read-only.
	 */
	OperationKind kind = OperationKind.SomeQuery;
	Document query = new Document();
	Document update;
	boolean multi = true;
	boolean readOnly;
	boolean caseSensitive = true;
	boolean upsert;

	public OperationBuilder connection(ServerConnection connection) {
		this.connection = connection;
		return this;
	}

	public OperationBuilder database(String database) {
		this.database = database;
		return this;
	}

	public OperationBuilder collection(String collection) {
		this.collection = collection;
		return this;
	}

	public OperationBuilder type(OperationType type) {
		this.type = type;
		return this;
	}

	public OperationBuilder kind(OperationKind kind) {
		this.kind = kind;
		return this;
	}

	public OperationBuilder query(Document query) {
		this.query = query;
		return this;
	}

	public OperationBuilder update(Document update) {
		this.update = update;
		return this;
	}

	public OperationBuilder multi(boolean multi) {
		this.multi = multi;
		return this;
	}

	public OperationBuilder readOnly(boolean readOnly) {
		this.readOnly = readOnly;
		return this;
	}

	public OperationBuilder caseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
		return this;
	}

	public OperationBuilder upsert(boolean upsert) {
		this.upsert = upsert;
		return this;
	}

	/**
	 * No field is checked here; a null connection or database only fails once the history code
	 * uses it.
	 */
	public Operation build() {
		return new Operation(this);
	}
}
