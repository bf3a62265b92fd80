package app.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values over a map: a view of a given map (changes go into it) or a new one.
 */
public class ValueMap {

	private final Map<String, Object> values;

	public ValueMap() {
		this(new LinkedHashMap<>());
	}

	@SuppressWarnings("unchecked")
	public ValueMap(Map<?, ?> values) {
		// No copy is made, so puts write into the given map and outside changes show here. The
		// cast checks nothing, so a map with non-string keys is used as it is.
		this.values = (Map<String, Object>) values;
	}

	public Object put(String key, Object value) {
		return values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}

	public boolean isEmpty() {
		return values.isEmpty();
	}

	public Map<String, Object> toMap() {
		// The live map, not a copy.
		return values;
	}
}
