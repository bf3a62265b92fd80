/*
 * Root of the schema types; it holds one FieldType, and toString, equals and hashCode all depend
 * on it.
 */
package t3.utils.sqlexport.schema;

import app.utils.document.FieldType;

public abstract class SchemaType {

    private final FieldType type;

    public SchemaType(FieldType type) {
        this.type = type;
    }

    public FieldType getType() {
        return type;
    }

    @Override
    public String toString() {
        return this.type.toEnumString();
    }

    @Override
    public boolean equals(Object other) {
        // Equality ignores subclass and content: two ObjectTypes with different fields are equal,
        // and a set of SchemaTypes keeps one entry per FieldType.
        if (this == other) {
            return true;
        }
        else if (!(other instanceof SchemaType)) {
            return false;
        }

        SchemaType o = (SchemaType) other;
        return this.type == o.type;
    }

    @Override
    public int hashCode() {
        return this.type.hashCode();
    }

}
