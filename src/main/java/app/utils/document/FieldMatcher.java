package app.utils.document;

/**
 * Matches a search text against the text of a field.
 */
@FunctionalInterface
public interface FieldMatcher {
    /**
     * The search text comes first, then the field's text.
     */
    Object apply(String needle, String haystack);
}
