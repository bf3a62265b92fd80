/*
 * Provides one shared constant per single-valued field type, including markers for fields without
 * values and for unsupported types, and maps a FieldType back to its constant. The constructor is
 * private, so no other instances exist and constants can be compared by identity.
 */
package t3.utils.sqlexport.schema;

import java.util.List;

import app.utils.document.FieldType;

/**
 * The schema type of a field holding a single value. One constant per BSON type, plus NO_TYPE for
 * a field without values, UNSUPPORTED for types that cannot be exported and DEFAULT for fields the
 * user adds.
 */
public class ScalarType extends SchemaType {

    public static final ScalarType NO_TYPE = new ScalarType(FieldType.UNKNOWN);
    public static final ScalarType UNSUPPORTED = new ScalarType(FieldType.MIXED);
    public static final ScalarType OBJECT_ID = new ScalarType(FieldType.OBJECT_ID);
    public static final ScalarType DBREF = new ScalarType(FieldType.DBREF);
    public static final ScalarType STRING = new ScalarType(FieldType.STRING);
    public static final ScalarType NUMBER = new ScalarType(FieldType.NUMBER);
    public static final ScalarType NUMBER_INT = new ScalarType(FieldType.NUMBER_INT);
    public static final ScalarType NUMBER_LONG = new ScalarType(FieldType.NUMBER_LONG);
    public static final ScalarType NUMBER_DECIMAL = new ScalarType(FieldType.NUMBER_DECIMAL);
    public static final ScalarType BOOLEAN = new ScalarType(FieldType.BOOLEAN);
    public static final ScalarType DATE = new ScalarType(FieldType.DATE);
    public static final ScalarType TIMESTAMP = new ScalarType(FieldType.TIMESTAMP);
    public static final ScalarType CODE = new ScalarType(FieldType.CODE);
    public static final ScalarType CODE_WITH_SCOPE = new ScalarType(FieldType.CODE_WITH_SCOPE);
    public static final ScalarType REGEX = new ScalarType(FieldType.REGEX);
    public static final ScalarType BINARY = new ScalarType(FieldType.BINARY);
    public static final ScalarType SYMBOL = new ScalarType(FieldType.SYMBOL);
    public static final ScalarType MIN_KEY = new ScalarType(FieldType.MIN_KEY);
    public static final ScalarType MAX_KEY = new ScalarType(FieldType.MAX_KEY);
    public static final ScalarType UNDEFINED = new ScalarType(FieldType.UNDEFINED);
    public static final ScalarType NULL = new ScalarType(FieldType.NULL);
    /**
     * An alias of STRING and the same instance, so it is left out of ALL.
     */
    public static final ScalarType DEFAULT = STRING;

    /**
     * The constants that of() searches; each has a different FieldType, so their order does not
     * change the result.
     */
    private static final List<ScalarType> ALL = List.of(NO_TYPE, UNSUPPORTED, OBJECT_ID, DBREF, STRING, NUMBER, NUMBER_INT,
            NUMBER_LONG, NUMBER_DECIMAL, BOOLEAN, DATE, TIMESTAMP, CODE, CODE_WITH_SCOPE, REGEX, BINARY, SYMBOL, MIN_KEY,
            MAX_KEY, UNDEFINED, NULL);

    /**
     * The constant of a field type; UNSUPPORTED for a type without one.
     */
    public static ScalarType of(FieldType type) {
        // A linear search: OBJECT or ARRAY, which have no constant, yield UNSUPPORTED, as does
        // MIXED, the type UNSUPPORTED itself carries. MappingNode.readDefinition uses this for
        // every saved type except object and array.
        return ALL.stream().filter(t -> t.getType() == type).findFirst().orElse(UNSUPPORTED);
    }

    private ScalarType(FieldType type) {
        super(type);
    }
}
