package t3.veltavio.result;

import java.util.List;

/**
 * One row of a query result: the column names and their values, in select order.
 */
public class ResultRow {
    private final List<String> columnNames;
    private final ColumnValue[] values;

    /**
     * Names and values are matched by index, so both must have the same length and order.
     */
    public ResultRow(List<String> columnNames, ColumnValue[] values) {
        this.columnNames = columnNames;
        this.values = values;
    }

    public ColumnValue[] getValues() {
        return values;
    }

    public String getColumnName(int index) {
        return columnNames.get(index);
    }

    public List<String> getColumnNames() {
        return columnNames;
    }
}
