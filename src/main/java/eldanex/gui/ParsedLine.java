package eldanex.gui;

import java.util.List;

import t3.eldanex.gui.markdown.model.HeadingLevel;
import t3.eldanex.gui.markdown.model.LineType;
import t3.eldanex.gui.markdown.model.ListType;

/**
 * One parsed markdown line: its display text without markup, its inline spans, its kind and, for headings and
 * list items, the level or list type.
 */
public record ParsedLine(String text, List<TextSpan> spans, LineType type, HeadingLevel headingLevel,
        ListType listType) {

    /**
     * A normal line has neither heading level nor list type.
     */
    public static ParsedLine normal(String text, List<TextSpan> spans) {
        return new ParsedLine(text, spans, LineType.NORMAL, null, null);
    }

    /**
     * A heading always has a null list type.
     */
    public static ParsedLine heading(String text, List<TextSpan> spans, HeadingLevel level) {
        return new ParsedLine(text, spans, LineType.HEADING, level, null);
    }

    /**
     * A list item always has a null heading level.
     */
    public static ParsedLine listItem(String text, List<TextSpan> spans, ListType listType) {
        return new ParsedLine(text, spans, LineType.LIST_ITEM, null, listType);
    }

    public boolean isHeading() {
        // Looks only at the type, not at whether a level is set.
        return type == LineType.HEADING;
    }
}
