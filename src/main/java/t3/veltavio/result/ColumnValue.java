package t3.veltavio.result;

import t3.veltavio.tosql.SqlValue;

/**
 * The value of one column in one result row.
 */
public class ColumnValue {
    private final SqlValue value;

    public ColumnValue(SqlValue value) {
        this.value = value;
    }

    public SqlValue getValue() {
        return value;
    }

    public boolean isNull() {
        // Needs a non-null SqlValue; the null test is on the value it holds.
        return value.isNull();
    }
}
