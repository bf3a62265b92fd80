/*
 * Anything that can receive a color in a scheme, with a description for the table and a map form
 * for storage.
 */
package t3.utils.gui.colorscheme;

import java.util.Map;

import app.utils.document.FieldType;

public interface Colorable {
    public String getDescription();
    public Map toMap();

    /**
     * "bsonFieldType" resolves to a FieldType and "editorFieldType", the form
     * EditorTokenType.toMap writes, to an EditorTokenType, both by constant name; any other type
     * yields null.
     */
    static Colorable fromMap(Map m) {
        String type = (String) m.get("type");
        String value = (String) m.get("value");

        if (type.equals("bsonFieldType")) {
            return FieldType.valueOf(value);
        }

        else if (type.equals("editorFieldType")) {
            return EditorTokenType.valueOf(value);
        }

        return null;
    }
}
