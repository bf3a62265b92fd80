/*
 * Map from a file key to its source text.
 */
package t3.utils.typescript;

import java.util.Map;
import java.util.WeakHashMap;

class FileContentCache {
	private final Map cache;

	public FileContentCache() {
		// Weak keys: an entry may vanish once no strong reference to its key string remains, even
		// without removeKey.
		cache = new WeakHashMap<>();
	}

	public boolean containsKey(String key) {
		return cache.containsKey(key);
	}

	public String getValue(String key) {
		return (String) cache.get(key);
	}

	public void putValue(String key, String source) {
		cache.put(key, source);
	}

	public void removeKey(String key) {
		cache.remove(key);
	}

}
