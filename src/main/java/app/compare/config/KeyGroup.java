/*
 * Collects the keys on each side that share one set of key values. values maps field names to
 * those values, and callers fill keysA and keysB through the live sets the getters return.
 * countConflicts adds up, across many groups, the keys that match ambiguously.
 */
package app.compare.config;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.util.Pair;

import app.utils.text.Escapes;
import t3.utils.mongo.DocumentReader;

public class KeyGroup {

    private Map values;
    private Set keysA;
    private Set keysB;
    private DocumentReader normalizer = new DocumentReader();

    public KeyGroup(Map values) {
        this.values = values;
        this.keysA = new HashSet<>();
        this.keysB = new HashSet<>();
    }

    public Object valueOf(String fieldNames) {
        return values.get(fieldNames);
    }

    public Set getKeysA() {
        return keysA;
    }

    public Set getKeysB() {
        return keysB;
    }

    public Pair escapedContents() {
        // Builds two parallel comma-separated labels, one of keys and one of their values, in the
        // map's iteration order; each entry is normalized to text and escaped.
        StringBuilder keyLabel = new StringBuilder();
        StringBuilder valueLabel = new StringBuilder();

        boolean isFirst = true;
        for (Object key : values.keySet()) {
            if (!isFirst) {
                keyLabel.append(", ");
                valueLabel.append(", ");
            } else {
                isFirst = false;
            }
            keyLabel.append(Escapes.LABEL_ESCAPER.escape(normalizer.toText(key)));
            valueLabel.append(Escapes.LABEL_ESCAPER.escape(normalizer.toText(values.get(key))));
        }
        return new Pair(keyLabel.toString(), valueLabel.toString());
    }

    public static Pair countConflicts(Collection keyGroups) {
        int documentsA = 0;
        int documentsB = 0;
        for (KeyGroup kg : (Collection<KeyGroup>) keyGroups) {
            // One side's keys count as conflicting when the other side has more than one key in
            // the group. Example: keysA {a1} and keysB {b1, b2} add 1 to documentsA and nothing to
            // documentsB.
            if (kg.getKeysB().size() > 1) {
                documentsA = documentsA + kg.getKeysA().size();
            }
            if (kg.getKeysA().size() > 1) {
                documentsB = documentsB + kg.getKeysB().size();
            }
        }
        return new Pair(documentsA, documentsB);
    }
}
