/*
 * Builds aggregation pipelines for a field tree source: an optional $match from the stored query,
 * then a stage for the fetch mode, then an optional $lookup, and wraps them in query cursors. The
 * pipeline is rebuilt from the immutable fields on every cursor request, so cursors never share
 * stages. The other methods format labels from the live connection and from the database and
 * collection names.
 */
package t3.eldanex.gui.source;

import java.util.UUID;

import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;

import t3.common.config.system.SystemResources;
import t3.eldanex.gui.fieldtree.AbstractSourceNode;
import t3.eldanex.gui.fieldtree.FetchMode;
import t3.utils.connman.Connection2;
import t3.utils.connman.ServerConnection;
import t3.utils.namespace.model.AggregateNamespace;
import t3.utils.query.execution.cursor.DocumentCursor;
import t3.utils.query.execution.cursor.QueryCursor;

/**
 * A field tree source picked in the source wizard: the documents of a collection that match a query, optionally
 * merged with another collection of the same database (each document gets the matching documents of the merged
 * collection in an array named after it).
 */
public class QuerySourceNode extends AbstractSourceNode {

	private final String collectionName;

	private final String query;

	private final String mergeCollection;

	private final String localField;

	private final String foreignField;

	/**
	 * @param query a JSON filter; empty for all documents
	 * @param mergeCollection the merged collection, or null for none
	 */
	public QuerySourceNode(final UUID uuid, final String databaseName, final String collectionName, final String query,
			final String mergeCollection, final String localField, final String foreignField) {
		super(uuid, databaseName, SourceType.SINGLE_COLLECTION);
		this.collectionName = collectionName;
		// A null query becomes empty so filtered() can call isBlank without a null check.
		this.query = query == null ? "" : query;
		this.mergeCollection = mergeCollection;
		this.localField = localField;
		this.foreignField = foreignField;
	}

	@Override
	public UUID getUuid() {
		return uuid;
	}

	private AggregateNamespace filtered() {
		final AggregateNamespace namespace = AggregateNamespace.forAggregation(databaseName, collectionName);
		// A blank query adds no $match, so every document is read.
		if (!query.isBlank()) {
			namespace.addStage("$match", Document.parse(query));
		}
		return namespace;
	}

	private AggregateNamespace merged(final AggregateNamespace namespace) {
		// $lookup is appended after any limit or sample, so only the kept documents are joined;
		// the joined array is named after the merged collection.
		if (mergeCollection != null) {
			namespace.addStage("$lookup", new Document("from", mergeCollection).append("localField", localField)
					.append("foreignField", foreignField).append("as", mergeCollection));
		}
		return namespace;
	}

	@Override
	public DocumentCursor createCursor(final ServerConnection connection, final FetchMode mode, final int limit) {
		final AggregateNamespace namespace = filtered();
		switch (mode) {
			// LAST sorts by _id descending before limiting, which keeps the documents with the
			// highest _id values.
			case LAST:
				namespace.addStage("$sort", new Document("_id", -1)).getPipeline().add(new Document("$limit", limit));
				break;
			case FIRST:
			// FIRST and QUICK both keep the first documents in the server's order.
			case QUICK:
				namespace.getPipeline().add(new Document("$limit", limit));
				break;
			case RANDOM:
				namespace.addStage("$sample", new Document("size", limit));
				break;
			case FULL:
			// FULL adds no limit stage, so every matching document is read.
			default:
				break;
		}
		// Example: mode FIRST, limit 50, query {"a": 1} and merge collection orders give [$match,
		// $limit 50, $lookup orders]; the last argument is true only for limits above 1000 or in
		// FULL mode.
		return new QueryCursor(connection, merged(namespace), true, limit > 1000 || mode == FetchMode.FULL);
	}

	@Override
	public DocumentCursor createAllCursor(final ServerConnection connection, final boolean optimize) {
		final AggregateNamespace namespace = filtered();
		// In limited mode only the first 1000 documents are traversed.
		if (SystemResources.isLimited()) {
			namespace.getPipeline().add(new Document("$limit", 1000));
		}
		return new QueryCursor(connection, merged(namespace), true, optimize);
	}

	private String getConnectionName() {
		final Connection2 connection = getConnection();
		// A missing connection is shown as text instead of failing.
		return connection == null ? "Connection no longer exists" : connection.getDisplayName();
	}

	@Override
	public String getLocationText() {
		return getConnectionName() + " > " + databaseName + " > " + getDisplayName();
	}

	@Override
	public StyledString getStyledLocationText() {
		return new StyledString(getConnectionName()).append(" > ").append(getDatabaseLabel()).append(" > ").append(getDisplayName());
	}

	@Override
	public String getDisplayName() {
		// Example: collection users merged with orders is shown as "users + orders".
		return mergeCollection == null ? collectionName : collectionName + " + " + mergeCollection;
	}

	@Override
	public String getConnectionLabel() {
		final Connection2 connection = getConnection();
		return connection == null ? "Not Connected" : connection.getDisplayName();
	}

	@Override
	public String getDatabaseName() {
		return databaseName;
	}

	@Override
	public String getCollectionName() {
		return collectionName;
	}

	public String getMergeCollection() {
		return mergeCollection;
	}

	@Override
	public String getServerDetails() {
		return serverDetailsOf(getConnection());
	}

	@Override
	public String getAuthDetails() {
		return authDetailsOf(getConnection());
	}

	@Override
	public String getQueryText() {
		return query;
	}
}
