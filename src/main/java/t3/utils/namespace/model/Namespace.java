/*
 * Describes a plain find on one collection, set up through chained sortedBy and limit calls before
 * open turns it into a cursor on a connection. Sort text that fails to parse is reported as a
 * ParseFailure instead of the driver's JsonParseException.
 */
package t3.utils.namespace.model;

import org.bson.Document;
import org.bson.json.JsonParseException;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;

import t3.utils.connman.ServerConnection;
import t3.utils.errors.ParseFailure;

/**
 * A find on one collection, with an optional sort and limit.
 */
public class Namespace extends QuerySource {

	/**
	 * Null until sortedBy succeeds; while null, open sends no sort.
	 */
	private Document sort;

	private int limit;

	private Namespace(final String databaseName, final String collectionName) {
		super(databaseName, collectionName);
	}

	public static Namespace forCollection(final String databaseName, final String collectionName) {
		return new Namespace(databaseName, collectionName);
	}

	/**
	 * Sorts by the given JSON sort document.
	 */
	public Namespace sortedBy(final String sortJson) throws ParseFailure {
		try {
			sort = Document.parse(sortJson);
		} catch (JsonParseException e) {
			// The failure is reported at offset 0 of the input. Because the assignment above never
			// completes, any earlier sort stays in place.
			throw ParseFailure.at(e.getMessage(), sortJson, 0);
		}
		return this;
	}

	/**
	 * Reads at most this many documents; 0 or less reads all.
	 */
	public Namespace limit(final int limit) {
		this.limit = limit;
		return this;
	}

	public int getLimit() {
		return limit;
	}

	@Override
	public MongoCursor<Document> open(final ServerConnection connection, final boolean noCursorTimeout, final int batchSize) {
		// noCursorTimeout is applied on every open, false included; sort, limit and batch size are
		// applied only when set.
		FindIterable<Document> find = collection(connection).find().noCursorTimeout(noCursorTimeout);
		if (sort != null) {
			find = find.sort(sort);
		}
		// 0 or below means no limit, so limit(-5) reads every document.
		if (limit > 0) {
			find = find.limit(limit);
		}
		if (batchSize > 0) {
			find = find.batchSize(batchSize);
		}
		return find.iterator();
	}

	@Override
	public String toString() {
		return databaseName + "." + collectionName;
	}
}
