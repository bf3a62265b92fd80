/*
 * Converts values between JDBC and SqlValue for one format. toSqlType picks a SqlType from a
 * column's JDBC type, vendor type name and precision; readValue uses it and normalize to turn each
 * cell into a SqlValue of one of the supported Java kinds. bind goes the other way, writing a
 * SqlValue into a statement parameter, with jdbcType choosing the type for null parameters. The
 * format only changes how a null boolean is bound.
 */
package t3.veltavio.connection;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

import com.google.gson.JsonParser;

import app.veltavio.SqlFormat;
import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlValue;

/**
 * Reads and binds column values for one SQL format: JDBC values become the Java kinds a
 * {@link SqlValue} holds (String, Boolean, byte[], Date, Integer, Long, Double, BigDecimal, JSON).
 */
public class DriverAdapter {

    private final SqlFormat format;

    public DriverAdapter(SqlFormat format) {
        this.format = format;
    }

    /**
     * The SqlType of a column from its JDBC type and vendor type name.
     */
    public SqlType toSqlType(int jdbcType, String typeName, int precision) {
        // The vendor type name is checked before the JDBC type, so a column named json or jsonb
        // becomes JSON whatever JDBC type it reports.
        if (isJsonType(typeName)) {
            return SqlType.JSON;
        }
        switch (jdbcType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return SqlType.BOOLEAN;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return SqlType.INT32;
            case Types.BIGINT:
                return SqlType.BIGINT;
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            // NUMERIC and DECIMAL map to DOUBLE too, although normalize may keep their value as a
            // BigDecimal.
            case Types.NUMERIC:
            case Types.DECIMAL:
                return SqlType.DOUBLE;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return SqlType.TIMESTAMP;
            case Types.BINARY:
                // Only the BINARY case looks at precision: BINARY(12) gives VARBINARY12, while
                // BINARY(16) or VARBINARY(12) give VARBINARY.
                return precision == 12 ? SqlType.VARBINARY12 : SqlType.VARBINARY;
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return SqlType.VARBINARY;
            default:
                // CHAR, VARCHAR, CLOB and any unlisted vendor type fall back to VARCHAR.
                return SqlType.VARCHAR;
        }
    }

    private boolean isJsonType(String typeName) {
        // The match ignores case, so JSON and Jsonb both count; a null type name is never JSON.
        return typeName != null && (typeName.equalsIgnoreCase("json") || typeName.equalsIgnoreCase("jsonb"));
    }

    /**
     * The value of a result column; numbers keep their width, dates become java.util.Date, large
     * objects are read into memory and JSON columns are parsed.
     */
    public SqlValue readValue(ResultSet rs, int column) throws SQLException {
        // Metadata is read again for each cell, once per column of every row.
        int jdbcType = rs.getMetaData().getColumnType(column);
        String typeName = rs.getMetaData().getColumnTypeName(column);
        SqlType sqlType = toSqlType(jdbcType, typeName, rs.getMetaData().getPrecision(column));
        Object value = rs.getObject(column);
        // A null keeps the column's SqlType, so a later bind can still pass the right JDBC type to
        // setNull.
        if (value == null || rs.wasNull()) {
            return new SqlValue(sqlType, null);
        }
        if (sqlType == SqlType.JSON) {
            // The driver value's text is parsed with Gson; text that is not valid JSON makes the
            // parser throw.
            return new SqlValue(sqlType, JsonParser.parseString(value.toString()));
        }
        return new SqlValue(sqlType, normalize(value));
    }

    /**
     * Widens Byte and Short to Integer, Float to Double and BigInteger to BigDecimal, turns date
     * and time types into java.util.Date by epoch milliseconds, reads large objects fully, passes
     * the supported kinds through and turns anything else into its toString.
     */
    private Object normalize(Object value) throws SQLException {
        if (value instanceof Byte || value instanceof Short) {
            return ((Number) value).intValue();
        } else if (value instanceof Float) {
            return ((Float) value).doubleValue();
        } else if (value instanceof java.math.BigInteger) {
            return new BigDecimal((java.math.BigInteger) value);
        } else if (value instanceof java.sql.Timestamp) {
            // Timestamp is a Date subclass, so it must be caught here before the pass-through
            // check; precision below a millisecond is dropped.
            return new Date(((java.sql.Timestamp) value).getTime());
        } else if (value instanceof java.sql.Date) {
            return new Date(((java.sql.Date) value).getTime());
        } else if (value instanceof java.sql.Time) {
            return new Date(((java.sql.Time) value).getTime());
        } else if (value instanceof java.time.LocalDateTime) {
            // LocalDateTime and LocalDate carry no zone, so valueOf reads them in the JVM's
            // default time zone.
            return new Date(java.sql.Timestamp.valueOf((java.time.LocalDateTime) value).getTime());
        } else if (value instanceof java.time.LocalDate) {
            return new Date(java.sql.Date.valueOf((java.time.LocalDate) value).getTime());
        } else if (value instanceof java.time.OffsetDateTime) {
            // OffsetDateTime carries its own offset, so its instant converts directly.
            return Date.from(((java.time.OffsetDateTime) value).toInstant());
        } else if (value instanceof Clob) {
            Clob clob = (Clob) value;
            // LOB positions start at 1; a Clob of 5 characters is read as getSubString(1, 5),
            // wholly into memory.
            return clob.getSubString(1, (int) clob.length());
        } else if (value instanceof Blob) {
            Blob blob = (Blob) value;
            return blob.getBytes(1, (int) blob.length());
        }
        if (value instanceof String || value instanceof Boolean || value instanceof byte[] || value instanceof Date
                || value instanceof Integer || value instanceof Long || value instanceof Double || value instanceof BigDecimal) {
            return value;
        }
        // Any other driver object, such as a UUID, becomes text.
        return value.toString();
    }

    /**
     * Binds a parameter; java.util.Date is bound as a timestamp and null with the JDBC type of its
     * SqlType.
     */
    public void bind(PreparedStatement statement, int index, SqlValue value) throws SQLException {
        Object v = value.getValue();
        if (v == null) {
            // setNull needs a JDBC type, taken from the SqlType; a null TIMESTAMP binds as
            // Types.TIMESTAMP.
            statement.setNull(index, jdbcType(value.getType()));
        } else if (v instanceof Date && !(v instanceof java.sql.Timestamp)) {
            statement.setTimestamp(index, new java.sql.Timestamp(((Date) v).getTime()));
        } else if (v instanceof com.google.gson.JsonElement) {
            // JSON elements are bound as their serialized text.
            statement.setString(index, v.toString());
        } else {
            statement.setObject(index, v);
        }
    }

    private int jdbcType(SqlType type) {
        switch (type) {
            case BOOLEAN:
                // Oracle binds boolean nulls as NUMERIC, matching the NUMBER(1) column type the
                // statement builder writes for booleans.
                return format.isOracle() ? Types.NUMERIC : Types.BOOLEAN;
            case VARBINARY:
            case VARBINARY12:
                return Types.VARBINARY;
            case TIMESTAMP:
                return Types.TIMESTAMP;
            case DOUBLE:
                return Types.DOUBLE;
            case INT32:
                return Types.INTEGER;
            case BIGINT:
                return Types.BIGINT;
            default:
                // VARCHAR, JSON and any other type bind null as VARCHAR.
                return Types.VARCHAR;
        }
    }
}
