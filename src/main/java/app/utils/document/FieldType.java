package app.utils.document;

import java.util.HashMap;
import java.util.Map;

import t3.utils.gui.colorscheme.Colorable;

/**
 * The type of a document field: the BSON value types, the container and root kinds of the document
 * tree, the summary kinds of a schema scan and the collection kinds shown in the tree.
 */
public enum FieldType implements Colorable {
    /**
     * OBJECT, DOCUMENT and DBREF share BSON type 3, and ARRAY and ARRAY_DOCUMENT share type 4, so
     * a number does not map back to one constant.
     */
    OBJECT("Object", 3),
    DOCUMENT("Document", 3),
    ARRAY("Array", 4),
    ARRAY_DOCUMENT("Array Document", 4),
    NULL("Null", 10),
    STRING("String", 2),
    NUMBER("Double", 1),
    NUMBER_INT("Int32", 16),
    NUMBER_LONG("Int64", 18),
    NUMBER_DECIMAL("Decimal128", 19),
    OBJECT_ID("ObjectId", 7),
    BINARY("Binary", 5),
    BOOLEAN("Boolean", 8),
    DATE("Date", 9),
    TIMESTAMP("Timestamp", 17),
    REGEX("Regular Expression", 11),
    CODE("Code", 13),
    CODE_WITH_SCOPE("Code with Scope", 15),
    SYMBOL("Symbol", 14),
    DBREF("DBRef", 3),
    MIN_KEY("MinKey", -1),
    MAX_KEY("MaxKey", 127),
    UNDEFINED("Undefined", 6),
    /**
     * The kinds from UNKNOWN on carry 0, which toLongDescription reads as not a BSON type.
     */
    UNKNOWN("Unknown", 0),
    MIXED("Mixed", 0),
    MULTIPLE("Multiple Types", 0),
    COLLECTION("Collection", 0),
    TIMESERIES_COLLECTION("Time Series Collection", 0),
    CLUSTERED_COLLECTION("Clustered Collection", 0);

    private static final FieldType[] SELECTABLE_TYPES = {
            STRING, NUMBER, NUMBER_INT, NUMBER_LONG, NUMBER_DECIMAL, BOOLEAN, DATE, TIMESTAMP, OBJECT_ID,
            OBJECT, ARRAY, BINARY, NULL, REGEX, CODE, CODE_WITH_SCOPE, SYMBOL, DBREF, MIN_KEY, MAX_KEY, UNDEFINED
    };

    private final String description;
    private final int mongoTypeId;

    FieldType(String description, int mongoTypeId) {
        this.description = description;
        this.mongoTypeId = mongoTypeId;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * The BSON type number a $type query matches, 0 for the kinds that are no BSON type.
     */
    public int getMongoTypeId() {
        return mongoTypeId;
    }

    /**
     * The description with the BSON type number, for the kinds that are a BSON type.
     */
    public String toLongDescription() {
        // For example STRING gives "String (BSON type 2)"; MIN_KEY's -1 is not 0, so it gets the
        // suffix too.
        return mongoTypeId == 0 ? description : description + " (BSON type " + mongoTypeId + ")";
    }

    public String toEnumString() {
        return name();
    }

    @Override
    public String toString() {
        return description;
    }

    /**
     * The value types a user can choose for a field.
     */
    public static FieldType[] getSelectableTypes() {
        // A copy, so no caller can change the order other callers see.
        return SELECTABLE_TYPES.clone();
    }

    /**
     * Reads back a description (or a constant name); anything else is UNKNOWN.
     */
    public static FieldType fromString(String text) {
        // The first constant in declaration order wins; null text matches nothing and gives
        // UNKNOWN.
        for (FieldType type : values()) {
            if (type.description.equalsIgnoreCase(text) || type.name().equalsIgnoreCase(text)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("type", "bsonFieldType");
        map.put("value", name());
        return map;
    }
}
