/*
 * Schema type for an object value: a field container tagged OBJECT that adds only its fixed
 * "Object" text to what FieldContainer provides.
 */
package t3.utils.sqlexport.schema;

import java.util.Collections;
import java.util.List;

import app.utils.document.FieldType;

public class ObjectType extends FieldContainer {

    public ObjectType() {
        this(Collections.emptyList());
    }

    public ObjectType(List<FieldDefinition> fields) {
        super(FieldType.OBJECT, fields);
    }

    public static ObjectType create() {
        return new ObjectType();
    }

    @Override
    public String toString() {
        return "Object";
    }
}
