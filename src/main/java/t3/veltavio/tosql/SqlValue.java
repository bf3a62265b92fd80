/*
 * Holds a column type and a raw value in final fields. visit picks one of the ten Visitor
 * callbacks from the value's runtime class and casts it for the caller. The stored type plays no
 * part in that choice.
 */
package t3.veltavio.tosql;

import java.math.BigDecimal;
import java.util.Date;

import com.google.gson.JsonElement;

/**
 * A value with the SQL type it is written or bound as. {@link #visit} dispatches on the Java type of
 * the value.
 */
public class SqlValue {
    /**
     * visit never reads this, so a VARCHAR holding an Integer still reaches visitInteger.
     */
    private final SqlType type;
    private final Object value;

    public SqlValue(SqlType type, Object value) {
        this.type = type;
        this.value = value;
    }

    public SqlType getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public boolean isNull() {
        return value == null;
    }

    /**
     * Null is tested first so the fallback's toString never runs on null. A java.util.Date
     * subclass also matches visitDate.
     */
    public Object visit(Visitor visitor) {
        if (value == null) {
            return visitor.visitNull();
        } else if (value instanceof String) {
            return visitor.visitString((String) value);
        } else if (value instanceof Boolean) {
            return visitor.visitBoolean((Boolean) value);
        } else if (value instanceof byte[]) {
            return visitor.visitBytes((byte[]) value);
        } else if (value instanceof Date) {
            return visitor.visitDate((Date) value);
        } else if (value instanceof Integer) {
            return visitor.visitInteger((Integer) value);
        } else if (value instanceof Long) {
            return visitor.visitLong((Long) value);
        } else if (value instanceof Double) {
            return visitor.visitDouble((Double) value);
        } else if (value instanceof BigDecimal) {
            return visitor.visitDecimal((BigDecimal) value);
        } else if (value instanceof JsonElement) {
            return visitor.visitJson((JsonElement) value);
        }
        // Any other class falls back to its text, so a Float 1.5f reaches visitString("1.5") and a
        // Short 7 reaches visitString("7").
        return visitor.visitString(value.toString());
    }

    @Override
    public String toString() {
        // A null value prints as "null".
        return String.valueOf(value);
    }

    /**
     * One callback per Java value kind a SqlValue holds.
     */
    public interface Visitor {
        Object visitNull();

        Object visitString(String value);

        Object visitBoolean(Boolean value);

        Object visitBytes(byte[] value);

        Object visitDate(Date value);

        Object visitInteger(Integer value);

        Object visitLong(Long value);

        Object visitDouble(Double value);

        Object visitDecimal(BigDecimal value);

        Object visitJson(JsonElement value);
    }
}
