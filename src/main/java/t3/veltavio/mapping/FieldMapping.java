package t3.veltavio.mapping;

import app.utils.document.FieldType;

/**
 * One source column mapped to a document field: the column, the field's type and its name (alias).
 */
public interface FieldMapping {
    String getColumnName();

    FieldType getFieldType();

    String getAlias();

    /**
     * The dotted path of the target field; by default the alias.
     */
    default String getFieldPath() {
        return getAlias();
    }
}
