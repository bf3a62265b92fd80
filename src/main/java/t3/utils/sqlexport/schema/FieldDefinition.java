/*
 * Builds a schema tree from the statistics attached to DocumentFields. convertField() and
 * convertFields() choose one or several FieldTypes per field. convertType() maps each type to a
 * ScalarType, or, for objects and arrays, to a container filled by recursing into the field's
 * children through wrapField(). Each FieldDefinition names a field, holds its candidate
 * SchemaTypes and links to its parent, and getPath() walks those links. Type choice reads each
 * field's TypeCounts, with typeFilter() dropping null, undefined, unknown, multiple and collection
 * types unless nulls are kept.
 */
package t3.utils.sqlexport.schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.schema.TypeCounts;

/**
 * A FieldDefinition associates a name with one or more SchemaTypes.
 */
public class FieldDefinition {

    private final FieldDefinition parent;
    private final String name;
    /**
     * Kept in insertion order; index 0 is the value that getFirstValue() treats as preferred.
     */
    private final List<SchemaType> values;
    private final boolean arrayItem;

    public FieldDefinition(FieldDefinition parent, String name, List<SchemaType> values) {
        this(parent, name, values, false);
    }

    public FieldDefinition(FieldDefinition parent, String name, SchemaType value) {
        this(parent, name, value, false);
    }

    public FieldDefinition(FieldDefinition parent, String name, List<SchemaType> values, boolean arrayItem) {
        this(parent, name, arrayItem);
        // The values are copied into the field's own ArrayList, so later changes to the caller's
        // list have no effect here.
        this.values.clear();
        this.values.addAll(values);
    }

    public FieldDefinition(FieldDefinition parent, String name, SchemaType value, boolean arrayItem) {
        this(parent, name, arrayItem);
        this.values.clear();
        this.values.add(value);
    }

    private FieldDefinition(FieldDefinition parent, String name, boolean arrayItem) {
    	this.values = new ArrayList<SchemaType>();
        this.parent = parent;
        this.name = name;
        this.arrayItem = arrayItem;
    }

    public FieldDefinition getParent() {
        return parent;
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        // Names are joined with dots from the top down. For a root r with child a, which has child
        // b, b's path is "a.b": the parent-less root is left out, and the root itself contributes
        // no names.
        return this.getPathNodes().stream()
                .map(FieldDefinition::getName)
                .collect(Collectors.joining("."));
    }

    public Deque<FieldDefinition> getPathNodes() {
        Deque<FieldDefinition> nodes = new LinkedList<>();

        FieldDefinition f = this;
        // The loop stops at the first node with no parent and never adds that node.
        while (f.getParent() != null) {
            nodes.addFirst(f);
            f = f.getParent();
        }

        return nodes;
    }

    /**
     * Return the 'preferred' representation for the field, which at this point
     * is just the first value.
     */
    public SchemaType getFirstValue() {
        if (!this.values.isEmpty()) {
            return this.values.get(0);
        } else {
            // An empty value list reads as NO_TYPE instead of failing.
            return ScalarType.NO_TYPE;
        }
    }

    /**
     * Return all possible representations for the field.
     */
    public List<SchemaType> getValues() {
        if (this.values.isEmpty()) {
            // The empty case returns an immutable one-element list; otherwise the field's own
            // mutable list is returned.
            return List.of(ScalarType.NO_TYPE);
        } else {
            return this.values;
        }
    }

    /**
     * True if this field is actually associated with the object referenced
     * by the definition's parent.
     */
    public boolean isBound() {
        // A parent whose first value is a FieldContainer is required: a root field throws
        // NullPointerException and a scalar parent throws ClassCastException. containsField()
        // matches by instance.
        FieldContainer parent = (FieldContainer) this.parent.getFirstValue();
        return parent.containsField(this);
    }

    public String getQualifiedName() {
        return getPath();
    }

    /**
     * The fields below this one when it holds an object or an array, else null.
     */
    public TableDefinition getNestedDefinition() {
        SchemaType value = getFirstValue();
        // Both ObjectType and ArrayType qualify, since each extends FieldContainer.
        return value instanceof FieldContainer ? (FieldContainer) value : null;
    }

    public boolean isArrayItem() {
        return this.arrayItem;
    }

    public static FieldDefinition fromDocument(DocumentField doc, boolean removeConflicts) {
        return FieldDefinition.wrap(null, doc, removeConflicts);
    }

    public static FieldDefinition wrap(FieldDefinition parent, DocumentField field, boolean removeConflicts) {
        return FieldDefinition.wrapField(parent, field, removeConflicts, false);
    }

    public static FieldDefinition wrapField(FieldDefinition parent, DocumentField field, boolean removeConflicts, boolean keepNulls) {
        // The type is converted before this definition is built. Nested children made in
        // convertType therefore link to a separate definition with the same parent and name, not
        // to the one returned here.
        SchemaType value = FieldDefinition.convertField(parent, field, removeConflicts, keepNulls);
        return new FieldDefinition(parent, field.getName(), value);
    }

    public static FieldDefinition wrapAll(FieldDefinition parent, DocumentField field, boolean removeConflicts, boolean separateConflicts, boolean keepNulls) {
        List<SchemaType> values;
        // With separateConflicts, each surviving candidate type becomes its own value; otherwise
        // the single converted value is wrapped in a list.
        if (separateConflicts) {
            values = FieldDefinition.convertFields(parent, field, removeConflicts, keepNulls);
        } else {
            values = new ArrayList<>();
            values.add(FieldDefinition.convertField(parent, field, removeConflicts, keepNulls));
        }
        return new FieldDefinition(parent, field.getName(), values);
    }

    /**
     * Given a DocumentField, derive its schema type.
     * <p>
     * True for removeConflicts uses the dominant type of the field.
     */
    public static SchemaType toSchemaType(DocumentField field, boolean removeConflicts) {
        return FieldDefinition.convertField(null, field, removeConflicts, false);
    }

    public static SchemaType toSchemaType(DocumentField field, boolean removeConflicts, boolean keepNulls) {
        return FieldDefinition.convertField(null, field, removeConflicts, keepNulls);
    }

    /**
     * These types are left out of candidate lists; typeFilter() lets NULL back in when nulls are
     * kept.
     */
    private static final Set<FieldType> skippedTypes = new HashSet<>(Arrays.asList(
            FieldType.NULL,
            FieldType.UNDEFINED,
            FieldType.UNKNOWN,
            FieldType.MULTIPLE,
            FieldType.COLLECTION
    ));

    public static SchemaType convertField(FieldDefinition parent, DocumentField field, boolean removeConflicts, boolean keepNulls) {
        FieldType type = field.getType();

        // With removeConflicts, the field's own type is replaced by the first filtered candidate
        // from its counts, or by UNKNOWN when none survive; convertType maps UNKNOWN to
        // UNSUPPORTED.
        if (removeConflicts) {
            type = FieldDefinition.dominantType(field, keepNulls);
        }

        return convertType(parent, field, type, removeConflicts, keepNulls);
    }

    public static List<SchemaType> convertFields(FieldDefinition parent, DocumentField field, boolean removeConflicts, boolean keepNulls) {
        List<SchemaType> result = new ArrayList<>();

        if (removeConflicts) {
            // One SchemaType per candidate, in the order the counts map yields them. With no
            // candidates the list is empty, which a FieldDefinition then reports as NO_TYPE.
            for (FieldType type : FieldDefinition.candidateTypes(field, keepNulls)) {
                result.add(convertType(parent, field, type, true, keepNulls));
            }
        } else {
            result.add(convertType(parent, field, field.getType(), false, keepNulls));
        }

        return result;
    }

    public static SchemaType convertType(FieldDefinition parent, DocumentField field, FieldType type, boolean removeConflicts, boolean keepNulls) {
        String name = field.getName();

        // Any type not named below, such as UNKNOWN or MULTIPLE, stays UNSUPPORTED.
        SchemaType value = ScalarType.UNSUPPORTED;

        switch (type) {
            case OBJECT_ID:
                value = ScalarType.OBJECT_ID;
                break;
            case DBREF:
                value = ScalarType.DBREF;
                break;
            case STRING:
                value = ScalarType.STRING;
                break;
            case NUMBER:
                value = ScalarType.NUMBER;
                break;
            case NUMBER_INT:
                value = ScalarType.NUMBER_INT;
                break;
            case NUMBER_LONG:
                value = ScalarType.NUMBER_LONG;
                break;
            case NUMBER_DECIMAL:
                value = ScalarType.NUMBER_DECIMAL;
                break;
            case BOOLEAN:
                value = ScalarType.BOOLEAN;
                break;
            case DATE:
                value = ScalarType.DATE;
                break;
            case TIMESTAMP:
                value = ScalarType.TIMESTAMP;
                break;
            case CODE:
                value = ScalarType.CODE;
                break;
            case CODE_WITH_SCOPE:
                value = ScalarType.CODE_WITH_SCOPE;
                break;
            case REGEX:
                value = ScalarType.REGEX;
                break;
            case BINARY:
                value = ScalarType.BINARY;
                break;
            case SYMBOL:
                value = ScalarType.SYMBOL;
                break;
            case MIN_KEY:
                value = ScalarType.MIN_KEY;
                break;
            case MAX_KEY:
                value = ScalarType.MAX_KEY;
                break;
            case UNDEFINED:
                value = ScalarType.UNDEFINED;
                break;
            case OBJECT:
                ObjectType obj = new ObjectType();
                // This definition exists only to be the parent of the children, so their paths run
                // through this field's name.
                FieldDefinition objFieldDef = new FieldDefinition(parent, name, obj);

                List<FieldDefinition> objChildren = field.getChildren().stream()
                        .filter(child -> {
                            Optional<TypeCounts> opt = child.findExtra(TypeCounts.class);
                            if (opt.isEmpty()) {
                                return false;
                            } else {
                                TypeCounts counts = opt.get();
                                return counts.countsByParentType.containsKey(FieldType.OBJECT);
                            }
                        })
                        .map(child -> FieldDefinition.wrapField(objFieldDef, child, removeConflicts, keepNulls))
                        .toList();
                // Children are added in the order getChildren() returns them.
                objChildren.forEach(obj::addField);
                value = obj;
                break;
            case ARRAY:
                ArrayType array = new ArrayType();
                FieldDefinition arrayFieldDef = new FieldDefinition(parent, name, array);

                List<FieldDefinition> arrChildren = field.getChildren().stream()
                        .filter(child -> {
                            Optional<TypeCounts> opt = child.findExtra(TypeCounts.class);
                            if (opt.isEmpty()) {
                                return false;
                            } else {
                                TypeCounts counts = opt.get();
                                return counts.countsByParentType.containsKey(FieldType.ARRAY);
                            }
                        })
                        .map(child -> FieldDefinition.wrapField(arrayFieldDef, child, removeConflicts, keepNulls))
                        .collect(Collectors.toList());
                arrChildren.forEach(array::addField);

                // The first-value types of the kept children, so that only types they do not
                // already cover are added below.
                final Set<FieldType> existing = arrChildren.stream()
                        .map(FieldDefinition::getFirstValue)
                        .map(SchemaType::getType)
                        .collect(Collectors.toSet());

                // determine the types seen within any array; because one element is
                // chosen as the naive 'dominant' type, we need to add the other types
                // in for completeness
                Set<SchemaType> add = field.getChildren().stream()
                        .flatMap(c -> FieldDefinition.collectTypeCounts(c).keySet().stream())
                        .collect(Collectors.toSet())
                        .stream()
                        .filter(ft -> !existing.contains(ft))
                        .filter(typeFilter(keepNulls))
                        .map(t -> new DocumentField(field, t.toEnumString(), t))
                        .map(f -> FieldDefinition.convertType(arrayFieldDef, f, f.getType(), removeConflicts, keepNulls))
                        .collect(Collectors.toSet());

                // These types are added to those already recorded by addField(). For example, if
                // the children are typed STRING and their counts also show NUMBER_INT, this step
                // adds NUMBER_INT.
                array.addElementTypes(add);

                value = array;
                break;
            case NULL:
                // Without keepNulls, a NULL type falls through as UNSUPPORTED.
                if (keepNulls) {
                    value = ScalarType.NULL;
                }
                break;
            default:
                break;
        }

        return value;
    }

    private static Predicate<FieldType> typeFilter(boolean keepNulls) {
        // For example, NULL passes only when keepNulls is true, UNDEFINED never passes, and STRING
        // always passes.
        return t -> {
            if (keepNulls && t == FieldType.NULL) {
                return true;
            }
            return !skippedTypes.contains(t);
        };
    }

    private static FieldType dominantType(DocumentField field, boolean keepNulls) {
        // The first candidate wins, so the dominant type depends on the order in which the counts
        // map yields its keys; the count values are not compared.
        List<FieldType> candidates = candidateTypes(field, keepNulls);
        FieldType type = FieldType.UNKNOWN;
        if (candidates.size() > 0) {
            type = candidates.get(0);
        }
        return type;
    }

    private static List<FieldType> candidateTypes(DocumentField field, boolean keepNulls) {
        return FieldDefinition.collectTypeCounts(field)
                .keySet()
                .stream()
                .filter(typeFilter(keepNulls))
                .collect(Collectors.toList());
    }

    public static Map<FieldType, Integer> collectTypeCounts(DocumentField dc) {
        // TypeCounts::new is passed as the factory, so reading counts for a field that has none
        // can attach a new TypeCounts to it.
        TypeCounts tc = dc.getOrCreateExtra(TypeCounts.class, TypeCounts::new);
        return tc.countsByType;
    }
}
