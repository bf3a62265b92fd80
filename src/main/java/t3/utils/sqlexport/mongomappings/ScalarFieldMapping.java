/*
 * Turns one single-valued document field into one column, and each of its values into a cell of
 * that column. The column type starts from defaultType of the definition's BSON type and can be
 * replaced through setTypeSpec. createColumns registers the column in the owning table, and
 * buildDefaultMapping and findRecord both read the column's SQL type, so they need it to have run
 * first. readValue converts each value to the Java value of that type and turns empty fields and
 * failed conversions into a NULL SqlValue. toMap and load save and restore the type setting along
 * with the node's definition.
 */
package t3.utils.sqlexport.mongomappings;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bson.BsonTimestamp;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.sqlexport.model.ExportCategory;
import t3.utils.sqlexport.model.ExportGroup;
import t3.utils.sqlexport.model.MappedValue;
import t3.utils.sqlexport.schema.FieldDefinition;
import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlTypeSpec;
import t3.veltavio.tosql.SqlValue;

/**
 * Maps a field holding a single value to one column of its table.
 */
public class ScalarFieldMapping extends ComponentMapping implements ReferenceTarget {
    /**
     * Column type and its settings; carried over by the copy constructor and saved under
     * "sqlType".
     */
    private SqlTypeSpec typeSpec;
    /**
     * Set by createColumns on each schema build; null before then, and the copy constructor does
     * not set it.
     */
    private ExportCategory column;

    public ScalarFieldMapping(FieldDefinition definition) {
        super(definition);
        typeSpec = new SqlTypeSpec(defaultType(definition.getFirstValue().getType()));
    }

    public ScalarFieldMapping(ScalarFieldMapping toCopy) {
        // Starts from the definition's default type, then replaces it with a copy of the source's
        // spec and keeps the source's value source.
        this(toCopy.getDefinition());
        typeSpec = toCopy.typeSpec.copy();
        setSource(toCopy.getSource());
    }

    /**
     * The column type a BSON type is written as by default.
     */
    public static SqlType defaultType(FieldType type) {
        // For example, NUMBER_INT gives INT32 and NUMBER_DECIMAL gives DOUBLE, while OBJECT_ID,
        // STRING and any other type not listed fall through to VARCHAR.
        switch (type) {
            case BOOLEAN:
                return SqlType.BOOLEAN;
            case NUMBER:
            case NUMBER_DECIMAL:
                return SqlType.DOUBLE;
            case NUMBER_INT:
                return SqlType.INT32;
            case NUMBER_LONG:
                return SqlType.BIGINT;
            case DATE:
            case TIMESTAMP:
                return SqlType.TIMESTAMP;
            case BINARY:
                return SqlType.VARBINARY;
            default:
                return SqlType.VARCHAR;
        }
    }

    public SqlTypeSpec getTypeSpec() {
        return typeSpec;
    }

    public void setTypeSpec(SqlTypeSpec typeSpec) {
        this.typeSpec = typeSpec;
        notifyChanged();
    }

    @Override
    public ExportCategory getBinding() {
        return column;
    }

    @Override
    public ExportCategory getCategory() {
        return column;
    }

    @Override
    protected void createColumns(List columns) {
        // The column is named by the field path within its table, so field "city" under object
        // "address" becomes "address_city". It is stored so that later reads use the same column.
        column = getSchema().addColumn(getColumnPath("_"), typeSpec.getType(), typeSpec);
        columns.add(column);
    }

    @Override
    protected ExportGroup buildDefaultMapping(SqlRecordSession session, DocumentField field) {
        // Converts by the column's type, which is typeSpec's type as of the last createColumns.
        return ExportGroup.of(MappedValue.of(readValue(session, field, column.getSqlType()), column));
    }

    @Override
    public boolean matches(SqlRecordSession session, DocumentField field) {
        // Null, NULL and UNDEFINED fields never match.
        return !isEmptyField(field);
    }

    /**
     * The field's value as the Java value the column type takes; a value that does not convert is
     * logged and written as NULL.
     */
    @Override
    public Object readValue(SqlRecordSession session, DocumentField field, SqlType type) {
        // Null, NULL and UNDEFINED fields all yield a SqlValue that has the requested type but a
        // null value.
        Object value = isEmptyField(field) ? null : field.getValue();
        if (value == null) {
            return new SqlValue(type, null);
        }
        // Catches any runtime failure of convert, such as a ClassCastException for a non-date
        // under TIMESTAMP or a NumberFormatException for text under INT32.
        try {
            return new SqlValue(type, convert(value, type));
        } catch (RuntimeException e) {
            session.getLog().warn("Value of '" + joinPath(".") + "' does not convert to " + type + ": " + e.getMessage());
            return new SqlValue(type, null);
        }
    }

    private static Object convert(Object value, SqlType type) {
        switch (type) {
            case BOOLEAN:
                return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
            case DOUBLE:
                // Decimal128 is converted directly; other values go through toNumber, so the
                // string "2.5" becomes 2.5.
                return value instanceof Decimal128 ? ((Decimal128) value).doubleValue() : Double.valueOf(toNumber(value).doubleValue());
            case INT32:
                // Numbers are narrowed by intValue, so 3.9, or the string "3.9", becomes 3.
                return toNumber(value).intValue();
            case BIGINT:
                return toNumber(value).longValue();
            case TIMESTAMP:
                if (value instanceof BsonTimestamp) {
                    // BsonTimestamp holds seconds, so a getTime of 5 becomes the Date 5000 ms
                    // after the epoch.
                    return new Date(((BsonTimestamp) value).getTime() * 1000L);
                }
                return (Date) value;
            case VARBINARY:
                return value instanceof Binary ? ((Binary) value).getData() : value.toString().getBytes();
            case VARBINARY12:
                // Only an ObjectId converts here, and its 12 bytes are written as they are.
                return ((ObjectId) value).toByteArray();
            default:
                // ObjectIds become their 24-character hex form; every other value becomes its
                // toString.
                return value instanceof ObjectId ? ((ObjectId) value).toHexString() : value.toString();
        }
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        } else if (value instanceof Decimal128) {
            return ((Decimal128) value).bigDecimalValue();
        }
        // Anything else is parsed from its text.
        return Double.valueOf(value.toString());
    }

    @Override
    public ExportGroup findRecord(SqlRecordSession session, DocumentField field) {
        // Returns null, not an empty group, for an empty field; otherwise it returns the same
        // single value buildDefaultMapping gives.
        if (!matches(session, field)) {
            return null;
        }
        return ExportGroup.of(MappedValue.of(readValue(session, field, column.getSqlType()), column));
    }

    @Override
    public MappingNode copyNode() {
        return new ScalarFieldMapping(this);
    }

    @Override
    protected Map toMap() {
        Map map = super.toMap();
        map.put("type", MongoMappingType.SCALAR.name());
        map.put("sqlType", typeSpec.toMap());
        return map;
    }

    @Override
    protected void restoreState(Map map) {
        super.restoreState(map);
        // A saved map without "sqlType" keeps the default type taken from the definition.
        if (map.get("sqlType") != null) {
            typeSpec = SqlTypeSpec.fromMap((Map) map.get("sqlType"));
        }
    }

    public static ScalarFieldMapping load(MappingContainer container, Map map) {
        // The parent is set before restoreState, and restoreState assigns typeSpec directly
        // without calling notifyChanged.
        ScalarFieldMapping result = new ScalarFieldMapping(readDefinition(container, map));
        result.setParent(container);
        result.restoreState(map);
        return result;
    }
}
