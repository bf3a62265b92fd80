package app.utils.collections;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Checks of a map's keys.
 */
public final class MapKeys {

    private MapKeys() {
    }

    /**
     * The required keys that the map lacks, sorted; empty when all are there.
     */
    public static Set<String> missingKeys(Set<String> requiredKeys, Map map) {
        // A TreeSet sorts the result and drops duplicates; the required set itself is left
        // unchanged.
        Set<String> missing = new TreeSet<>(requiredKeys);
        missing.removeIf(map::containsKey);
        return missing;
    }
}
