/*
 * An object schema type whose "_id" field can be fetched directly; it can be built empty, from a
 * field list, or from an existing ObjectType's fields.
 */
package t3.utils.sqlexport.schema;

import java.util.Collections;
import java.util.List;

/**
 * An ObjectType that gives direct access to its '_id' field.
 */
public class SqlExportList extends ObjectType {

    public static final String ID_FIELD_NAME = "_id";

    public SqlExportList() {
        super(Collections.emptyList());
    }

    public SqlExportList(List<FieldDefinition> fields) {
        super(fields);
    }

    public SqlExportList(ObjectType list) {
        super(list.getFields());
    }

    public FieldDefinition getIdField() {
        // Returns null when no field is named "_id".
        return this.getField(ID_FIELD_NAME);
    }

}
