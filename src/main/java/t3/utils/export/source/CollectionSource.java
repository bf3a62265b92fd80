/*
 * Names a collection by saved connection name, database and collection, and builds its labels,
 * paths and map from those three strings. createScanQuery parses getQueryText as its filter, so a
 * subclass that overrides only the query text gets the same scan modes. getId looks the connection
 * up by name on every call, and isValid rests on it. toMap writes a "type" entry that
 * SourceFactory uses to rebuild the source.
 */
package t3.utils.export.source;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.preference.JFacePreferences;

import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoIterable;

import t3.eldanex.gui.fieldtree.ScanSettings;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnection;

/**
 * All documents of a collection.
 */
public class CollectionSource implements QueryDataSource {
	protected final String connectionName;
	protected final String database;
	protected final String collection;

	public CollectionSource(String connectionName, String database, String collection) {
		this.connectionName = connectionName;
		this.database = database;
		this.collection = collection;
	}

	public String getDatabase() {
		return database;
	}

	@Override
	public String describe() {
		return getKind();
	}

	@Override
	public String getLabel() {
		return database + "." + collection;
	}

	@Override
	public StyledString getStyledLabel() {
		// The database and its dot use the qualifier style, and the collection name is plain.
		return new StyledString(database + ".", StyledString.QUALIFIER_STYLER).append(collection);
	}

	@Override
	public String getQueryText() {
		return "{}";
	}

	@Override
	public String getName() {
		return collection;
	}

	@Override
	public String getKind() {
		return "Collection";
	}

	@Override
	public String getLocation() {
		return connectionName + " > " + database;
	}

	/**
	 * The matching documents in the scan mode's order: the first ones, the last by _id, a random sample or all.
	 */
	@Override
	public MongoIterable<Document> createScanQuery(ServerConnection connection, ScanSettings settings) {
		MongoCollection<Document> documents = connection.getDatabase(database).getCollection(collection);
		// "{}" parses to an empty filter that matches every document; a subclass's query text
		// takes the same path.
		Document query = Document.parse(getQueryText());
		int limit = settings.getNumDocsToScan();
		// For example, with a limit of 100, LAST keeps the 100 highest _id values, RANDOM samples
		// 100, FULL ignores the limit, and any other mode takes the first 100 in natural order.
		return switch (settings.getScanMode()) {
		case LAST -> documents.find(query).sort(new Document("_id", -1)).limit(limit);
		// $match runs before $sample, so the sample is drawn only from matching documents.
		case RANDOM -> documents.aggregate(List.of(new Document("$match", query), new Document("$sample", new Document("size", limit))));
		case FULL -> documents.find(query);
		default -> documents.find(query).limit(limit);
		};
	}

	@Override
	public String getFileNameFor(String databaseName) {
		// Only the database name is used; the collection is not part of it.
		return databaseName;
	}

	@Override
	public Path getPathFor(String databaseName) {
		// For example, database "shop" and collection "orders" give the relative path shop/orders.
		return Path.of(databaseName, collection);
	}

	@Override
	public boolean isMultiline() {
		// "{}" has no line break, so a plain collection is single-line.
		return getQueryText().contains("\n");
	}

	@Override
	public UUID getId() {
		// Only Connection2 entries count; the first whose name equals connectionName wins, and
		// there is null when none matches.
		return ConnectionManager.getInstance().connections().getAll().stream()
				.filter(c -> c instanceof Connection2 && connectionName.equals(c.getName()))
				.map(c -> c.getId()).findFirst().orElse(null);
	}

	@Override
	public boolean isValid() {
		return getId() != null;
	}

	@Override
	public Map toMap() {
		Map map = new HashMap();
		// SourceFactory reads this name to pick the class to rebuild.
		map.put("type", SourceType.COLLECTION.name());
		map.put("connection", connectionName);
		map.put("database", database);
		map.put("collection", collection);
		return map;
	}

	@Override
	public String getSourceName() {
		return connectionName;
	}

	@Override
	public String getContainerName() {
		return database;
	}

	@Override
	public String getTargetName() {
		return collection;
	}

	@Override
	public String getContainerStyle() {
		return JFacePreferences.QUALIFIER_COLOR;
	}

	@Override
	public String getTargetStyle() {
		return null;
	}
}
