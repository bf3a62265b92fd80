/*
 * Reads a collection's documents through an aggregation pipeline instead of a plain find. Attach
 * binds a connection, and the first hasNext or next builds the aggregate, applies disk use and
 * batch size, and opens a cursor that later reads reuse until close drops it. Attaching a
 * different connection closes that cursor, so the pipeline runs again on the new connection.
 */
package t3.utils.query.model;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import com.mongodb.AggregationOptions;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCursor;

import t3.utils.connman.ServerConnection;

/**
 * A collection read through an aggregation pipeline instead of a plain find.
 */
public class AggregationUtil extends Namespace {

	private final List<Document> pipeline;
	private final AggregationOptions options;
	private ServerConnection connection;
	private MongoCursor<Document> cursor;
	private int batchSize;

	private AggregationUtil(String databaseName, String collectionName, List<Document> pipeline,
			AggregationOptions options) {
		super(databaseName, collectionName);
		// A copy, so later changes to the caller's list leave this pipeline unchanged; getPipeline
		// hands out this copy itself.
		this.pipeline = new ArrayList<>(pipeline);
		this.options = options;
	}

	public static AggregationUtil create(String databaseName, String collectionName, List<Document> pipeline,
			AggregationOptions options) {
		return new AggregationUtil(databaseName, collectionName, pipeline, options);
	}

	public List<Document> getPipeline() {
		return pipeline;
	}

	@Override
	public void attach(ServerConnection connection) {
		if (connection != this.connection) {
			close();
		}
		this.connection = connection;
	}

	@Override
	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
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
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}

	private MongoCursor<Document> cursor() {
		if (cursor == null) {
			if (connection == null) {
				throw new IllegalStateException(getFullName() + " is not opened on a connection");
			}
			AggregateIterable<Document> aggregate = connection.getDatabase(getDatabaseName())
					.getCollection(getCollectionName()).aggregate(pipeline);
			if (Boolean.TRUE.equals(options.getAllowDiskUse())) {
				aggregate.allowDiskUse(true);
			}
			// A positive setBatchSize value wins over the options, e.g. 50 over 100; with 0 here
			// and no size in the options, size is 0 and no batch size is set.
			int size = batchSize > 0 ? batchSize : options.getBatchSize() != null ? options.getBatchSize() : 0;
			if (size > 0) {
				aggregate.batchSize(size);
			}
			cursor = aggregate.iterator();
		}
		return cursor;
	}
}
