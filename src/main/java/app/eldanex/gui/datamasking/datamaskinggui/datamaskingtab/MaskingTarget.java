/*
 * Identifies the collection a masking unit works on and converts it to and from a plain map with
 * the keys database, collection and connectionId.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The collection a masking unit masks: database, collection and the connection they are on.
 */
public class MaskingTarget {
	private final String database;
	private final String collection;
	private final UUID connectionId;

	public MaskingTarget(final String database, final String collection, final UUID connectionId) {
		this.database = database;
		this.collection = collection;
		this.connectionId = connectionId;
	}

	Map toMap() {
		final Map map = new HashMap();
		map.put("database", database);
		map.put("collection", collection);
		// The UUID goes into the map as an object, not a string, so fromMap can cast it straight
		// back.
		map.put("connectionId", connectionId);
		return map;
	}

	static MaskingTarget fromMap(final Map map) {
		return new MaskingTarget((String) map.get("database"), (String) map.get("collection"), (UUID) map.get("connectionId"));
	}
}
