package t3.utils.sqlexport.mongomappings;

import t3.utils.sqlexport.model.ExportCategory;
import t3.utils.sqlexport.schema.FieldDefinition;

/**
 * A mapping of one field to one column.
 */
public abstract class ValueElement extends MappingNode {

    public ValueElement(FieldDefinition definition) {
        super(definition);
    }

    public abstract ExportCategory getBinding();

    /**
     * Takes the value source of the changed binder.
     */
    protected void applyUpdate(MappingEvent mappingEvent) {
        // Only the value source is taken from the event; nothing else in it is read here.
        setSource(mappingEvent.getValueSource());
    }
}
