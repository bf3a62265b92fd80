/*
 * Builds an aggregation pipeline on one collection and runs it as a cursor when opened on a
 * connection. Each addStage call appends one stage and returns this, so the order of calls is the
 * order the server runs the stages. open sends the pipeline as it stands at that moment.
 */
package t3.utils.namespace.model;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCursor;

import t3.utils.connman.ServerConnection;

/**
 * An aggregation pipeline on one collection.
 */
public class AggregateNamespace extends QuerySource {

	/**
	 * getPipeline returns this same list, so changes made through it alter what later open calls
	 * send.
	 */
	private final List<Document> pipeline = new ArrayList<>();

	private AggregateNamespace(final String databaseName, final String collectionName) {
		super(databaseName, collectionName);
	}

	public static AggregateNamespace forAggregation(final String databaseName, final String collectionName) {
		return new AggregateNamespace(databaseName, collectionName);
	}

	/**
	 * Appends the stage {operator: body} to the pipeline.
	 */
	public AggregateNamespace addStage(final String operator, final Document body) {
		pipeline.add(new Document(operator, body));
		return this;
	}

	public List<Document> getPipeline() {
		return pipeline;
	}

	@Override
	public MongoCursor<Document> open(final ServerConnection connection, final boolean noCursorTimeout, final int batchSize) {
		AggregateIterable<Document> aggregate = collection(connection).aggregate(pipeline);
		// A batch size of 0 or less leaves the server's default batch size.
		if (batchSize > 0) {
			aggregate = aggregate.batchSize(batchSize);
		}
		return aggregate.iterator();
	}

	@Override
	public String toString() {
		// Prints the namespace and then the stages; with an empty pipeline the text ends in [].
		return databaseName + "." + collectionName + " " + pipeline;
	}
}
