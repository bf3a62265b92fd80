package t3.eldanex.gui.markdown.parse;

import java.util.regex.Pattern;

/** Markers and regex pattern used to detect list items. */
final class MarkdownPatterns {

    private MarkdownPatterns() {}

    /** Prefix for unordered list items using dashes. */
    static final String BULLET_DASH = "- ";

    /** Prefix for unordered list items using asterisks. */
    static final String BULLET_STAR = "* ";

    /** Matches ordered list items: digits followed by a period and whitespace. */
    static final Pattern ORDERED_PATTERN = Pattern.compile("^\\d+\\.\\s+.*");
}
