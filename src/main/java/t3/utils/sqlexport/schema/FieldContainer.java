/*
 * Base class for schema types that hold named fields. It keeps them in a map keyed by name that
 * preserves insertion order and supplies the TableDefinition field list.
 */
package t3.utils.sqlexport.schema;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import app.utils.document.FieldType;

public abstract class FieldContainer extends SchemaType implements TableDefinition {

    /**
     * LinkedHashMap order is set by first insertion, so a later field with an existing name
     * replaces the value but keeps the original position.
     */
    private final LinkedHashMap<String, FieldDefinition> fieldsByName;

    public FieldContainer(FieldType type) {
        this(type, Collections.emptyList());
    }

    public FieldContainer(FieldType type, List<FieldDefinition> fields) {
        super(type);
        this.fieldsByName = FieldContainer.toFieldMap(fields);
    }

    @Override
    public List<FieldDefinition> getFields() {
        // The values are copied before being wrapped, so the list is a read-only snapshot that
        // does not follow later addField() calls.
        return Collections.unmodifiableList(new LinkedList<>(fieldsByName.values()));
    }

    public FieldDefinition getField(String name) {
        return this.fieldsByName.get(name);
    }

    public boolean hasField(String name) {
        return this.fieldsByName.containsKey(name);
    }

    public boolean containsField(FieldDefinition field) {
        // containsValue scans every field, and FieldDefinition has no equals override, so only the
        // same instance matches; a same-named replacement gives false.
        return this.fieldsByName.containsValue(field);
    }

    public void addField(FieldDefinition field) {
        this.fieldsByName.put(field.getName(), field);
    }

    private static LinkedHashMap<String, FieldDefinition> toFieldMap(List<FieldDefinition> fields) {
        LinkedHashMap<String, FieldDefinition> map = new LinkedHashMap<>();
        for (FieldDefinition field : fields) {
            // When names repeat in the input, the last definition is kept.
            map.put(field.getName(), field);
        }
        return map;
    }

}
