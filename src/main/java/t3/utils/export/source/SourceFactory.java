/*
 * Reads the three names from the map and chooses the source class by its type.
 */
package t3.utils.export.source;

import java.util.Map;

/**
 * Rebuilds a {@link DataSource} from the map {@link DataSource#toMap()} gave.
 */
public class SourceFactory {

	public static DataSource create(SourceType type, Map map) {
		String connection = (String) map.get("connection");
		String database = (String) map.get("database");
		String collection = (String) map.get("collection");
		return switch (type) {
		case QUERY -> new QuerySource(connection, database, collection, (String) map.get("query"));
		// Any type other than QUERY gives a plain collection source; a "query" entry is ignored.
		default -> new CollectionSource(connection, database, collection);
		};
	}
}
