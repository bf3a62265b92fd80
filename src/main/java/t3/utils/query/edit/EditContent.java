package t3.utils.query.edit;

import org.apache.commons.lang3.StringUtils;

import t3.eldanex.gui.store.BookmarkItem;
import t3.resources.ItemKind;
import t3.utils.gui.NonThemedWidget;

/**
 * Allows different query types to provide logic for editing their queries depending on language specifics.
 */
public interface EditContent {
    /**
     * Creates new query object using current field(s) state.
     *
     * @return newly created query
     * @throws Exception if the current field state is invalid
     */
    BookmarkItem createBookmark() throws Exception;

    /**
     * Get type of item represented by this dialog.
     */
    ItemKind getType();

    /**
     * Returns the field's typed text, or its original text when the typed text is empty or
     * whitespace only, so clearing a field keeps the value it opened with.
     */
    default String resolveName(NonThemedWidget field) {
        String value = field.getOptionalText().orElse("");
        if (StringUtils.isBlank(value)) {
            value = field.getOriginalText();
        }
        return value;
    }
}
