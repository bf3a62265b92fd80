package t3.veltavio.schema;

/**
 * The plain Java value of one cell of a row; used to match rows of joined tables.
 */
public class CellValue {
    private final Object value;

    /**
     * The value may be null, also when the row has no such column.
     */
    public CellValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
