package t3.utils.sqlexport.schema;

import java.util.List;

/**
 * The fields below an object or array field, which a mapping turns into columns.
 */
public interface TableDefinition {

    /**
     * Each entry is a FieldDefinition that a mapping may turn into a column.
     */
    List<FieldDefinition> getFields();
}
