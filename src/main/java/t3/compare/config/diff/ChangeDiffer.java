package t3.compare.config.diff;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bson.Document;

/**
 * Lists the dotted paths of the fields that differ between two states of a document: changed,
 * added or removed fields; nested objects are walked, other values compared whole.
 */
public class ChangeDiffer {

    /**
     * A null document counts as empty, so every field of the other side is reported, as added or
     * as removed.
     */
    public Set<String> diff(Document oldDocument, Document newDocument) {
        Set<String> paths = new LinkedHashSet<>();
        diff("", oldDocument == null ? new Document() : oldDocument, newDocument == null ? new Document() : newDocument, paths);
        return paths;
    }

    private void diff(String prefix, Map<String, Object> oldMap, Map<String, Object> newMap, Set<String> paths) {
        for (Map.Entry<String, Object> e : oldMap.entrySet()) {
            String path = prefix + e.getKey();
            Object newValue = newMap.get(e.getKey());
            // containsKey tells a missing key from a key holding null; a null on both sides counts
            // as equal.
            if (!newMap.containsKey(e.getKey())) {
                paths.add(path);
            } else if (e.getValue() instanceof Document && newValue instanceof Document) {
                diff(path + ".", (Document) e.getValue(), (Document) newValue, paths);
            } else if (!Objects.deepEquals(e.getValue(), newValue)) {
                paths.add(path);
            }
        }
        // Keys present on both sides were handled above; this loop only adds the keys that are
        // new.
        for (String key : newMap.keySet()) {
            if (!oldMap.containsKey(key)) {
                paths.add(prefix + key);
            }
        }
    }
}
