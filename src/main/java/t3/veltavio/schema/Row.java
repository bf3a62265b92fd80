package t3.veltavio.schema;

import java.util.List;

import t3.veltavio.result.ColumnValue;
import t3.veltavio.result.ResultRow;

/**
 * A result row whose cells can be read by column name.
 */
public class Row extends ResultRow {

    public Row(List<String> columnNames, ColumnValue[] values) {
        super(columnNames, values);
    }

    /**
     * The cell of the named column; a cell holding null when the row has no such column.
     */
    public CellValue getCell(String columnName) {
        // indexOf needs an exact, case-sensitive name and takes the first column when a name
        // repeats.
        int index = getColumnNames().indexOf(columnName);
        // Unwraps ColumnValue and SqlValue to the plain value; NULL and a missing column both give
        // null.
        return new CellValue(index < 0 ? null : getValues()[index].getValue().getValue());
    }
}
