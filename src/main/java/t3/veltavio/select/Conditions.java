package t3.veltavio.select;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Builds WHERE conditions.
 */
public final class Conditions {

    private Conditions() {
    }

    /**
     * Every key column equals a parameter: "(a = ? AND b = ?)".
     */
    public static Condition matching(List<String> keys) {
        // Parameters are bound in key order, one per key; an empty key list gives "()".
        return quote -> keys.stream()
                .map(key -> quote.apply(key) + " = ?")
                .collect(Collectors.joining(" AND ", "(", ")"));
    }

    /**
     * Any of the conditions holds: "(c1 OR c2)".
     */
    public static Condition anyOf(List<Condition> conditions) {
        // Parameters follow the order of the conditions and, within each, of its keys.
        return quote -> conditions.stream()
                .map(c -> c.toSql(quote))
                .collect(Collectors.joining(" OR ", "(", ")"));
    }
}
