/*
 * Schema type for an array value: a field container that also keeps the set of element types,
 * taking the first value of each added field and any extra types passed to addElementTypes().
 */
package t3.utils.sqlexport.schema;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.utils.document.FieldType;

public class ArrayType extends FieldContainer {

    private Set elementTypes;

    public ArrayType() {
        this(Collections.emptySet());
    }

    public ArrayType(Set elementTypes) {
        super(FieldType.ARRAY);
        // The elements are copied into a HashSet, so the immutable empty set from the no-argument
        // constructor is never the set being added to.
        this.elementTypes = new HashSet(elementTypes);
    }

    @Override
    public void addField(FieldDefinition field) {
        super.addField(field);
        SchemaType t = field.getFirstValue();
        // Element types compare by FieldType only, so two ObjectType elements with different
        // fields count as one.
        elementTypes.add(t);
    }

    public Set getElementTypes() {
        return elementTypes;
    }

    public void addElementTypes(Set elementTypes) {
        this.elementTypes.addAll(elementTypes);
    }

    public static ArrayType create() {
        return new ArrayType();
    }

    @Override
    public String toString() {
        return "Array";
    }

}
