package t3.veltavio.schema;

import java.util.List;

import app.veltavio.TableName;

/**
 * A foreign key: the columns of the source table that refer to the columns of the target table,
 * pairwise in order.
 */
public class ForeignKey {
    private final TableName sourceTable;
    private final List<String> sourceColumns;
    private final TableName targetTable;
    private final List<String> targetColumns;

    /**
     * sourceColumns.get(i) refers to targetColumns.get(i), so both lists need the same size; a
     * two-column key pairs (a, b) with (x, y).
     */
    public ForeignKey(TableName sourceTable, List<String> sourceColumns, TableName targetTable, List<String> targetColumns) {
        this.sourceTable = sourceTable;
        this.sourceColumns = sourceColumns;
        this.targetTable = targetTable;
        this.targetColumns = targetColumns;
    }

    public TableName getSourceTable() {
        return sourceTable;
    }

    public List<String> getSourceColumns() {
        return sourceColumns;
    }

    public TableName getTargetTable() {
        return targetTable;
    }

    public List<String> getTargetColumns() {
        return targetColumns;
    }
}
