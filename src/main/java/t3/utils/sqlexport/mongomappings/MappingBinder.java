package t3.utils.sqlexport.mongomappings;

import t3.utils.sqlexport.model.ExportItemType;

/**
 * The owner of a table's primary key and value source, which the key and value mappings below it
 * bind to.
 */
public interface MappingBinder extends Binding {

    PrimaryKeyMapping getPrimaryKey();

    void setPrimaryKey(PrimaryKeyMapping primaryKey);

    VisitTarget getValueSource();

    boolean isResolving();

    /**
     * The table that key mappings such as AutomaticMapping add their columns to.
     */
    ExportItemType getSchema();
}
