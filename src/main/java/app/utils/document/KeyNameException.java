/*
 * Builds one unchecked exception whose message groups the rejected keys under four reasons;
 * callers pass one collection per reason, empty when no key fails it, and only the non-empty
 * groups are written into the message.
 */
package app.utils.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Thrown when keys cannot become document field names; the message lists the bad keys by reason.
 */
public class KeyNameException extends RuntimeException {

    public KeyNameException(Collection dollarPrefixedKeys, Collection dotContainedKeys,
                            Collection nonIndexedKeys, Collection duplicateKeys) {
        super(describe(dollarPrefixedKeys, dotContainedKeys, nonIndexedKeys, duplicateKeys));
    }

    private static String describe(Collection dollarPrefixedKeys, Collection dotContainedKeys,
                                   Collection nonIndexedKeys, Collection duplicateKeys) {
        // A group adds a part only when it has keys, and the parts are joined with "; "; for
        // example, a list holding a.b in the dot group, with the other groups empty, gives
        // "Invalid key names; keys containing '.': [a.b]".
        List<String> parts = new ArrayList<>();
        if (!dollarPrefixedKeys.isEmpty()) {
            parts.add("keys starting with '$' or with an empty or '$'-prefixed path segment: " + dollarPrefixedKeys);
        }
        if (!dotContainedKeys.isEmpty()) {
            parts.add("keys containing '.': " + dotContainedKeys);
        }
        if (!nonIndexedKeys.isEmpty()) {
            parts.add("paths that are not array indexes: " + nonIndexedKeys);
        }
        if (!duplicateKeys.isEmpty()) {
            parts.add("duplicate keys: " + duplicateKeys);
        }
        return "Invalid key names; " + String.join("; ", parts);
    }
}
