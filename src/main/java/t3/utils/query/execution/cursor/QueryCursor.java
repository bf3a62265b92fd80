package t3.utils.query.execution.cursor;

import org.bson.Document;

import com.mongodb.client.MongoCursor;

import t3.utils.connman.ServerConnection;
import t3.utils.namespace.model.QuerySource;

/**
 * Reads the documents of a {@link QuerySource} on a connection; the query runs on the first read.
 */
public class QueryCursor implements DocumentCursor {

	/**
	 * The batch size of optimized (large) reads.
	 */
	static final int LARGE_BATCH_SIZE = 1000;

	private final ServerConnection connection;

	private final QuerySource source;

	private final boolean noCursorTimeout;

	private final boolean optimize;

	private MongoCursor<Document> cursor;

	/**
	 * @param noCursorTimeout Keeps the server cursor open while the reader is slow.
	 * @param optimize Reads in large batches, for reads of many documents.
	 */
	public QueryCursor(final ServerConnection connection, final QuerySource source, final boolean noCursorTimeout, final boolean optimize) {
		this.connection = connection;
		this.source = source;
		this.noCursorTimeout = noCursorTimeout;
		this.optimize = optimize;
	}

	public QuerySource getSource() {
		return source;
	}

	private MongoCursor<Document> cursor() {
		if (cursor == null) {
			// Opened once, on the first read. A batch size of 0 leaves the choice to the source;
			// optimized reads ask for 1000.
			cursor = source.open(connection, noCursorTimeout, optimize ? LARGE_BATCH_SIZE : 0);
		}
		return cursor;
	}

	@Override
	public boolean hasNext() {
		return cursor().hasNext();
	}

	@Override
	public Document next() {
		return cursor().next();
	}

	@Override
	public void close() {
		// Closing before any read has nothing to free, because the server cursor only exists after
		// hasNext or next.
		if (cursor != null) {
			cursor.close();
		}
	}
}
