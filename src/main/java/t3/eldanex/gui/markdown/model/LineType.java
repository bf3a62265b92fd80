package t3.eldanex.gui.markdown.model;

/**
 * Identifies a parsed line's structural role.
 */
public enum LineType {

    /** Plain paragraph text with no block-level structure. */
    NORMAL,

    /** Line begins with {@code #} ({@link HeadingLevel} holds depth). */
    HEADING,

    /** Bullet or ordered list item. */
    LIST_ITEM
}
