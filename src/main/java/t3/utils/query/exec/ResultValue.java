/*
 * Holds either a mapped value or the error raised while mapping it; ofValue and ofError each set
 * only one of the two.
 */
package t3.utils.query.exec;

import t3.utils.export.errors.EditorSupportBase;
import t3.utils.export.errors.FieldMappingException;
import t3.utils.export.errors.ValueConversionException;

class ResultValue implements ResultItem {
    private final Object value;
    private final EditorSupportBase error;

    public ResultValue(Object value, EditorSupportBase error) {
        this.value = value;
        this.error = error;
    }

    static ResultValue ofValue(Object value) {
        return new ResultValue(value, null);
    }

    /**
     * get then returns null, as it does for a null value, so callers tell the two apart with
     * isCursor or isRow.
     */
    static ResultValue ofError(EditorSupportBase error) {
        return new ResultValue(null, error);
    }

    public Object getValue() {
        return value;
    }

    @Override
    public Object get() {
        return value;
    }

    /**
     * True only for a ValueConversionException, while isRow is true only for a
     * FieldMappingException; both are false without an error.
     */
    @Override
    public boolean isCursor() {
        return error instanceof ValueConversionException;
    }

    @Override
    public boolean isRow() {
        return error instanceof FieldMappingException;
    }
}
