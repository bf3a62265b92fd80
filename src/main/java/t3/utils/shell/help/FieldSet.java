package t3.utils.shell.help;

import java.util.Set;

/**
 * The candidate types that are inserted as calls, so that only their name replaces a token already followed by
 * its argument list.
 */
public final class FieldSet {

    /**
     * Keep in step with CompletionElement.of, which appends "()" only to the "function" kind.
     */
    public static final Set<String> FIELD_TYPES = Set.of("function");

    private FieldSet() {
    }
}
