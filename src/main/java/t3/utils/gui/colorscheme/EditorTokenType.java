/*
 * Kinds of editor token that can be colored, each with the label shown in the editor table.
 */
package t3.utils.gui.colorscheme;

import java.util.HashMap;
import java.util.Map;

public enum EditorTokenType implements Colorable {
    NUMBER ("Number"),
    STRING ("String"),
    PUNCTUATION ("Punctuation"),
    KEYWORD ("Keyword"),
    COMMENT ("Comment"),
    IDENTIFIER ("Identifier");

    private final String description;

    private EditorTokenType(String description) {
        this.description = description;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Writes the "editorFieldType" tag that Colorable.fromMap checks, plus the constant name, so
     * renaming a constant breaks maps stored earlier.
     */
    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("type", "editorFieldType");
        map.put("value", this.name());
        return map;
    }
}
