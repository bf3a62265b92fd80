package t3.eldanex.gui.markdown.parse;

/** Centralised prefix strings used when formatting list items for display. */
final class ListPrefixes {

    private ListPrefixes() {}

    /** Prefix prepended to the TEXT of bullet list items for visual indentation. */
    static final String BULLET_PREFIX = "  • ";

    /** Leading indent string added to the FULL FORMATTED TEXT of ordered list items. */
    static final String INDENT = "  ";
}
