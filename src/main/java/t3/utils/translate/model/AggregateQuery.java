/*
 * Holds an aggregation pipeline for one collection; execute hands it to the driver's aggregate,
 * and toShellCode prints the same stages as a shell call.
 */
package t3.utils.translate.model;

import java.util.List;
import java.util.stream.Collectors;

import com.mongodb.client.MongoCursor;

import org.bson.Document;

import t3.utils.connman.ServerConnection;

/**
 * A SELECT translated to an aggregation pipeline (used for GROUP BY and aggregate functions).
 */
public class AggregateQuery extends TranslatedQuery {

	private final List<Document> pipeline;

	public AggregateQuery(ServerConnection connection, String databaseName, String collectionName,
			List<Document> pipeline) {
		super(connection, databaseName, collectionName);
		this.pipeline = pipeline;
	}

	public List<Document> getPipeline() {
		return pipeline;
	}

	@Override
	public AggregateQuery bind(ServerConnection connection, String databaseName) {
		// The pipeline list is passed on as is, so the copy and this query share it.
		return new AggregateQuery(connection, databaseOr(databaseName), getCollectionName(), pipeline);
	}

	@Override
	public MongoCursor<Document> execute() {
		return getCollection().aggregate(pipeline).iterator();
	}

	@Override
	public String toShellCode() {
		// Stages are joined one per line, each indented four spaces; an empty pipeline still
		// leaves one blank indented line between the brackets.
		return shellCollection() + ".aggregate(["
				+ pipeline.stream().map(Document::toJson).collect(Collectors.joining(",\n    ", "\n    ", "\n"))
				+ "])";
	}
}
