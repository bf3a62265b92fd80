package t3.eldanex.gui.markdown.parse;

import t3.eldanex.gui.markdown.model.ListType;

/**
 * The result of reading a line as a list item: its list type, its display text with the list prefix and its
 * content without the marker, or none.
 */
public record ListItemResult(ListType listType, String text, String content) {

    /**
     * One shared instance stands for no list item; all three fields are null.
     */
    private static final ListItemResult NONE = new ListItemResult(null, null, null);

    public static ListItemResult none() {
        return NONE;
    }

    public static ListItemResult of(ListType listType, String text, String content) {
        return new ListItemResult(listType, text, content);
    }

    /**
     * Only the list type decides; text and content are not checked.
     */
    public boolean isListItem() {
        return listType != null;
    }
}
