package t3.eldanex.gui.aihelper.model;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Names the collection a set of prompt hints was scanned from: connection, source name, database and collection.
 */
public record PromptDataKey(UUID connectionId, String name, String database, String collection) {

	public Map toMap() {
		Map map = new HashMap();
		// Stored as a string so the map holds only plain values; a null id stays null.
		map.put("connectionId", connectionId == null ? null : connectionId.toString());
		map.put("name", name);
		map.put("database", database);
		map.put("collection", collection);
		return map;
	}

	public static PromptDataKey fromMap(Map map) {
		Object id = map.get("connectionId");
		// A connection id that is not a UUID string throws IllegalArgumentException.
		return new PromptDataKey(id == null ? null : UUID.fromString(id.toString()), (String) map.get("name"),
				(String) map.get("database"), (String) map.get("collection"));
	}
}
