/*
 * Builds the index view of one collection from three server reads: byte sizes from collStats and
 * usage counts from $indexStats, both optional, then the index list itself. loadIndexes remembers
 * the database and collection names and keeps the built items, so getGroups and restoreIndex with
 * a null reference both depend on an earlier load. getGroups sorts the kept items by their hidden
 * flag. setHidden and dropIndex act on the server only, while hideIndex changes only the document
 * it is given.
 */
package t3.eldanex.gui.indexes;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import t3.eldanex.gui.indexes.model.IndexGroup;
import t3.eldanex.gui.indexes.model.IndexItem;
import t3.utils.connman.ServerConnection;
import t3.utils.dates.DateUtils;
import t3.utils.db.CollectionRef;

/**
 * Reads the indexes of a collection from the server into groups and applies drop and hide to them.
 */
public class IndexManager {
	static final String VISIBLE_GROUP = "Indexes";
	static final String HIDDEN_GROUP = "Hidden indexes";

	private final ServerConnection connection;
	private String databaseName;
	private String collectionName;
	/**
	 * Replaced by each loadIndexes call and read by getGroups; it stays empty until the first
	 * load.
	 */
	private final List<IndexItem> items = new ArrayList<>();

	public IndexManager(ServerConnection connection) {
		this.connection = connection;
	}

	/** Lists the collection's indexes with their sizes and usage counts, where the server reports them. */
	public List<IndexGroup> loadIndexes(String databaseName, String collectionName) {
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		MongoDatabase database = connection.getDatabase(databaseName);
		MongoCollection<Document> collection = database.getCollection(collectionName);

		// collStats reports indexSizes as index name to bytes; if the command fails or has no such
		// field the map stays empty and every index shows size 0.
		Map<String, Number> sizes = new HashMap<>();
		try {
			Document stats = database.runCommand(new Document("collStats", collectionName));
			Document indexSizes = stats.get("indexSizes", Document.class);
			if (indexSizes != null) {
				indexSizes.forEach((name, size) -> sizes.put(name, (Number) size));
			}
		} catch (MongoException e) {
			Logger.debug("No index sizes for {}.{}: {}", databaseName, collectionName, e.getMessage());
		}
		Map<String, String> ages = new HashMap<>();
		try {
			// $indexStats returns one document per index, and each becomes text such as "42 since
			// <time in the system zone>"; if the stage fails, every index gets an empty usage
			// text.
			for (Document stat : collection.aggregate(List.of(new Document("$indexStats", new Document())))) {
				Document accesses = stat.get("accesses", Document.class);
				Date since = accesses.getDate("since");
				ages.put(stat.getString("name"), ((Number) accesses.get("ops")).longValue() + " since "
						+ DateUtils.TIME_FORMAT.format(since.toInstant().atZone(ZoneId.systemDefault())));
			}
		} catch (MongoException e) {
			Logger.debug("No index usage for {}.{}: {}", databaseName, collectionName, e.getMessage());
		}

		// Cleared first so a reload replaces the list instead of adding duplicates.
		items.clear();
		for (Document info : collection.listIndexes()) {
			String name = info.getString("name");
			Number size = sizes.getOrDefault(name, 0);
			items.add(new IndexItem(info, size.longValue(), ages.getOrDefault(name, "")));
		}
		return getGroups();
	}

	public List<IndexGroup> getGroups() {
		List<IndexItem> visible = new ArrayList<>();
		List<IndexItem> hidden = new ArrayList<>();
		for (IndexItem item : items) {
			(item.isHidden() ? hidden : visible).add(item);
		}
		List<IndexGroup> groups = new ArrayList<>();
		groups.add(new IndexGroup(VISIBLE_GROUP, visible));
		// The visible group is always returned, even when empty, while the hidden group appears
		// only when at least one index is hidden.
		if (!hidden.isEmpty()) {
			groups.add(new IndexGroup(HIDDEN_GROUP, hidden));
		}
		return groups;
	}

	public void dropIndex(String serverName, String databaseName, String collectionName, String indexName) {
		Logger.info("Dropping index {} of {}.{} on {}", indexName, databaseName, collectionName, serverName);
		connection.getDatabase(databaseName).getCollection(collectionName).dropIndex(indexName);
	}

	/** Hides or unhides the index on the server (collMod). */
	public void setHidden(String databaseName, String collectionName, String indexName, boolean hidden) {
		connection.getDatabase(databaseName).runCommand(new Document("collMod", collectionName)
				.append("index", new Document("name", indexName).append("hidden", hidden)));
	}

	/** Applies a successful hide or unhide of the index to the local model. */
	public void hideIndex(CollectionRef collection, Document indexInfo) {
		// Flips the flag, treating a missing "hidden" as false, so the first call on an index
		// without the field sets it to true.
		indexInfo.put("hidden", !indexInfo.getBoolean("hidden", false));
	}

	/** Reloads the indexes from the server, dropping local changes. */
	public void restoreIndex(CollectionRef collection) {
		// A null reference reloads the names from the last loadIndexes; before any load both names
		// are still null.
		if (collection != null) {
			loadIndexes(collection.getDatabaseName(), collection.getName());
		} else {
			loadIndexes(databaseName, collectionName);
		}
	}
}
