package t3.eldanex.gui.markdown.parse;

import t3.eldanex.gui.markdown.model.ListType;

/**
 * Parses markdown list items from plain-text lines.
 *
 * <p>Detects two list types:</p>
 * <ul>
 *   <li><strong>Bullet list:</strong> lines starting with {@code - } or {@code * }</li>
 *   <li><strong>Ordered list:</strong> lines starting with {@code N. } (where N is a number)</li>
 * </ul>
 *
 * <p>Non-list lines are reported as {@link ListItemResult#none() empty}
 * results, allowing callers to distinguish list items from plain text.</p>
 *
 * @see ListItemResult
 */

public final class LineParser {

    // ── public API ───────────────────────────────────────────────────────────

    /**
     * Attempts to parse the given line as a list item.
     *
     * @param line the input line (may be null)
     * @return the list item result, or {@link ListItemResult#none()} for plain text
     */

    
    public ListItemResult parseLine(String line) {
        if (line == null) {
            return ListItemResult.none();
        }

        // Bullets are tested before the ordered pattern; "* " lines are list items here even
        // though the inline chain also uses asterisks.
        if (isBulletItem(line)) {
            return bulletLine(line);
        }

        if (isOrderedItem(line)) {
            return orderedLine(line);
        }

        return ListItemResult.none();
    }

    /**
     * Returns the list item's text for list lines.
     * Non-list lines are returned unchanged.
     *
     * @param line the input line
     * @return the list item's text, or the line itself
     */

    
    public String stripPrefix(String line) {
        ListItemResult result = parseLine(line);
        return result.isListItem() ? result.text() : line;
    }

    /**
     * Checks whether the line starts with a bullet marker.
     */
    public boolean isBulletItem(String line) {
        return line.startsWith(MarkdownPatterns.BULLET_DASH)
            || line.startsWith(MarkdownPatterns.BULLET_STAR);
    }

    /**
     * Checks whether the line starts with an ordered list marker.
     */
    public boolean isOrderedItem(String line) {
        return MarkdownPatterns.ORDERED_PATTERN.matcher(line).matches();
    }

    // ── private helpers ──────────────────────────────────────────────────────

    private ListItemResult bulletLine(String line) {
        // Both bullet markers are two characters long, so substring(2) drops exactly the marker.
        String content = line.substring(2);
        String formatted = ListPrefixes.BULLET_PREFIX + content;
        return ListItemResult.of(ListType.UNORDERED, formatted, content);
    }

    private ListItemResult orderedLine(String line) {
        // The ordered display text keeps the original number and dot, indented; only the content
        // drops them.
        String formatted = ListPrefixes.INDENT + line;
        String content = orderedText(line);
        return ListItemResult.of(ListType.ORDERED, formatted, content);
    }

    private String orderedText(String line) {
        int dotIndex = line.indexOf('.');
        // Without room for the dot plus one following character the whole line is returned as
        // content; e.g. "12. ab" gives "ab".
        if (dotIndex < 0 || dotIndex + 2 > line.length()) {
            return line;
        }
        // Skips the dot and exactly one whitespace character; any extra whitespace the pattern
        // allowed stays in the content.
        return line.substring(dotIndex + 2);
    }
}
