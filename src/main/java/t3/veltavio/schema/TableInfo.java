/*
 * Holds a table's catalog, schema, name, columns and index names exactly as passed in. findColumn
 * searches the column list by name.
 */
package t3.veltavio.schema;

import java.util.List;
import java.util.Optional;

/**
 * A table's columns and the names of its indexes.
 */
public class TableInfo {
    private final String catalog;
    private final String schema;
    private final String name;
    private final List<ColumnInfo> columns;
    private final List<String> indexes;

    public TableInfo(String catalog, String schema, String name, List<ColumnInfo> columns, List<String> indexes) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.columns = columns;
        this.indexes = indexes;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public List<ColumnInfo> getColumns() {
        return columns;
    }

    public List<String> getIndexes() {
        return indexes;
    }

    /**
     * The match is exact and case-sensitive and the first match wins; a TableInfo made by
     * SqlContext.listTables has no columns, so there it is always empty.
     */
    public Optional<ColumnInfo> findColumn(String name) {
        return columns.stream().filter(c -> c.getName().equals(name)).findFirst();
    }
}
