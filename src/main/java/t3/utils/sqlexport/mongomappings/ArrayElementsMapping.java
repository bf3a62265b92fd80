/*
 * Maps a document array to rows: each array element becomes its own group of values, tagged with
 * its position in an integer index column. populate builds one child mapping per element type
 * found in the array's schema. createColumns adds the index column and gathers the children's
 * columns. buildDefaultMapping then picks the child for each element through elementNames, keyed
 * by the element's schema type, so createColumns has to run first because buildDefaultMapping
 * reads indexColumn.
 */
package t3.utils.sqlexport.mongomappings;

import java.util.HashMap;

import t3.veltavio.tosql.SqlType;

public class ArrayElementsMapping extends MappingContainer {

    /**
     * Name of the integer column that receives each element's position; "INDEX" unless
     * initIndexColumn copies it from another array mapping, and saved under
     * requestedIndexColumnName by toMap.
     */
    private java.lang.String indexColumnName;
    /**
     * Column created from indexColumnName by createColumns; buildDefaultMapping reads its SQL type
     * and attaches each element's index to it, so it is null until createColumns has run.
     */
    private t3.utils.sqlexport.model.ExportCategory indexColumn;
    /**
     * Maps an element schema type to the child's name and is used to pick the child for each
     * element at bind time. insertChildAfter, removeChildInternal and restoreState keep it in
     * step with the children.
     */
    java.util.Map elementNames;

    /**
     * Starts with no element names; entries come from insertChildAfter or restoreState.
     */
    public  ArrayElementsMapping(t3.utils.sqlexport.schema.FieldDefinition field) {
        super(field);
        elementNames = new HashMap<>();
    }

    /**
     * Copies only the index column name from the given mapping; elementNames starts empty here
     * instead of being copied, so the copy finds children by type only once insertChildAfter or
     * restoreState has filled it.
     */
    public ArrayElementsMapping(t3.utils.sqlexport.mongomappings.ArrayElementsMapping mapping) {
        super(mapping);
        indexColumnName = mapping.indexColumnName;
        elementNames = new HashMap<>();
    }

    /**
     * Returns a new mapping built by the copy constructor; copyAsFieldMapping and asBinding both
     * go through here.
     */
    public t3.utils.sqlexport.mongomappings.ArrayElementsMapping copyArrayMapping() {
        return new t3.utils.sqlexport.mongomappings.ArrayElementsMapping(this);
    }

    /**
     * Derives one child definition per element type of the array schema, each named after its
     * type, and sorts them by name so the order doesn't depend on the set's iteration order. For
     * an array holding objects and strings this yields two definitions, ordered by the two type
     * names.
     */
    @java.lang.Override
    public java.util.List getChildFields() {
        t3.utils.sqlexport.schema.FieldDefinition field = getDefinition();
        // The cast assumes the definition's first value is an ArrayType; any other schema type
        // throws ClassCastException.
        t3.utils.sqlexport.schema.ArrayType type = (( t3.utils.sqlexport.schema.ArrayType) (field.getFirstValue()));
        java.util.Set<t3.utils.sqlexport.schema.SchemaType> types = type.getElementTypes();
        java.util.stream.Stream<t3.utils.sqlexport.schema.SchemaType> group = types.stream();
        java.util.stream.Stream<t3.utils.sqlexport.schema.FieldDefinition> result = group.map(at -> new t3.utils.sqlexport.schema.FieldDefinition(field, typeName(at), at, true));
        return result.sorted(java.util.Comparator.comparing(t3.utils.sqlexport.schema.FieldDefinition::getName)).collect(java.util.stream.Collectors.toList());
    }

    /**
     * Population consists only of creating the element mappings.
     */
    @java.lang.Override
    public void populate(t3.utils.sqlexport.mongomappings.MappingContext context) {
        addElementMappings(context);
    }

    protected void copyIndexColumnFrom(t3.utils.sqlexport.mongomappings.ArrayElementsMapping mapping) {
        indexColumnName = mapping.indexColumnName;
    }

    /**
     * When the given node is itself an array mapping its index column name is reused; any other
     * node kind resets the name to the default "INDEX".
     */
    @java.lang.Override
    protected void initIndexColumn(t3.utils.sqlexport.mongomappings.MappingNode node) {
        if (node instanceof t3.utils.sqlexport.mongomappings.ArrayElementsMapping) {
            t3.utils.sqlexport.mongomappings.ArrayElementsMapping array = (( t3.utils.sqlexport.mongomappings.ArrayElementsMapping) (node));
            copyIndexColumnFrom(array);
        } else {
            indexColumnName = "INDEX";
        }
    }

    public java.lang.String getIndexColumnName() {
        return indexColumnName;
    }

    /**
     * Assigns before notifyChanged so listeners already see the new name.
     */
    public void setIndexColumnName(java.lang.String value) {
        assignIndexColumnName(value);
        notifyChanged();
    }

    /**
     * Assigns without any change notification, unlike setIndexColumnName.
     */
    protected void assignIndexColumnName(java.lang.String value) {
        indexColumnName = value;
    }

    @java.lang.Override
    protected void createColumns(java.util.List List) {
        // The index column is always INT32, which covers every position a List can hold.
        indexColumn = getSchema().addColumn(indexColumnName, SqlType.INT32, new t3.veltavio.tosql.SqlTypeSpec(SqlType.INT32));
        // Children append their columns to the caller's list; the index column goes to the schema
        // directly rather than into that list.
        java.util.List<t3.utils.sqlexport.mongomappings.MappingNode> children = getChildren();
        for (t3.utils.sqlexport.mongomappings.MappingNode child : children) {
            child.collectChildren(List);
        }
    }

    @java.lang.Override
    protected t3.utils.sqlexport.model.ExportGroup buildDefaultMapping(t3.utils.sqlexport.mongomappings.SqlRecordSession session, app.utils.document.DocumentField context) {
        t3.utils.sqlexport.model.ExportGroup result = t3.utils.sqlexport.model.ExportGroup.empty();
        // Empty fields and fields the session doesn't consider applicable yield an empty group
        // without any element being looked at.
        if (isEmptyField(context)) {
            return result;
        }
        if (!isApplicable(session, context)) {
            return result;
        }
        // The cast assumes the field is an ArrayNode once the two checks above have passed.
        app.utils.document.ArrayNode array = (( app.utils.document.ArrayNode) (context));
        java.util.List element = array.getElements();
        // Each element is handled on its own: a null element is logged at info level, an element
        // whose schema type has no registered child is warned about, and both are skipped without
        // stopping the loop. For an element at index 2 that matches a child, the child's values
        // plus an index value of 2 are combined with a fresh container group and merged into
        // result.
        for (int i = 0; i < element.size(); i++) {
            // A new container group is bound for every element, including skipped ones, so each
            // element's values go into a group of their own.
            t3.utils.sqlexport.model.ExportGroup current = bindContainer(session, context);
            app.utils.document.DocumentField field = (( app.utils.document.DocumentField) (element.get(i)));
            if (field == null) {
                java.lang.String hint = "Element at index " + i + " is 'null'.";
                java.lang.String artifact = hint + " Skipping it.";
                session.getLog().info(artifact);
            } else {
                t3.utils.sqlexport.schema.FieldDefinition old = getContainer().getDefinition();
                // Converts the actual element into a schema type against the container's
                // definition; the lookup finds a child only if this equals the key
                // insertChildAfter or restoreState stored, which is the child's first schema
                // value.
                t3.utils.sqlexport.schema.SchemaType definition = t3.utils.sqlexport.schema.FieldDefinition.convertField(old, field, false, false);
                java.lang.String identifier = ((java.lang.String) (elementNames.get(definition)));
                t3.utils.sqlexport.mongomappings.MappingNode child = null;
                if (identifier != null) {
                    // Stored names are dotted paths, split on literal dots (the argument is a
                    // regex, hence the escape) before the child is looked up.
                    child = findChildByPath(app.utils.NumberFormatter.split(identifier, "\\."));
                }
                if (child == null) {
                    app.utils.document.FieldType type = definition.getType();
                    java.lang.String hint = "Element at index " + i + " has " + "unexpected type '" + type + "'.";
                    java.lang.String artifact = hint + " Skipping it.";
                    session.getLog().warn(artifact);
                } else {
                    t3.utils.sqlexport.model.ExportGroup consumable = child.buildMapping(session, field);
                    SqlType scope = indexColumn.getSqlType();
                    // The position i is the element's index in the source array, counting skipped
                    // elements, so indices in the output can have gaps; with a null at index 1 the
                    // rows carry 0 and 2.
                    t3.veltavio.tosql.SqlValue indexValue = new t3.veltavio.tosql.SqlValue(scope, i);
                    t3.utils.sqlexport.model.MappedValue step = t3.utils.sqlexport.model.MappedValue.of(indexValue, indexColumn);
                    t3.utils.sqlexport.model.ExportGroup document = t3.utils.sqlexport.model.ExportGroup.of(step);
                    t3.utils.sqlexport.model.ExportGroup document1 = consumable.combine(document);
                    current = current.combine(document1);
                    // merge adds this element's group to what earlier elements produced; the
                    // container group is joined in via combine first.
                    result = result.merge(current);
                }
            }
        }
        return result;
    }

    @java.lang.Override
    public boolean isArray() {
        return true;
    }

    @java.lang.Override
    public boolean isContainer() {
        return true;
    }

    /**
     * New children start as a default scalar named by uniqueName("field") with no parent
     * definition; the node is given this as parent and only gets an elementNames entry when
     * inserted through insertChildAfter.
     */
    @java.lang.Override
    public t3.utils.sqlexport.mongomappings.MappingNode createChild() {
        java.lang.String value = "field";
        java.lang.String name = uniqueName(value);
        t3.utils.sqlexport.schema.FieldDefinition init = new t3.utils.sqlexport.schema.FieldDefinition(null, name, t3.utils.sqlexport.schema.ScalarType.DEFAULT);
        t3.utils.sqlexport.mongomappings.MappingNode config = t3.utils.sqlexport.mongomappings.MappingNode.createNode(init);
        config.setParent(this);
        return config;
    }

    /**
     * Records the new child under its first schema value only after the superclass accepted it, so
     * a refused insert leaves elementNames untouched; a second child with the same type replaces
     * the first one's entry.
     */
    @java.lang.Override
    protected boolean insertChildAfter(t3.utils.sqlexport.mongomappings.MappingNode current, t3.utils.sqlexport.mongomappings.MappingNode reference) {
        boolean result = super.insertChildAfter(current, reference);
        if (!result) {
            return false;
        }
        t3.utils.sqlexport.schema.FieldDefinition old = current.getDefinition();
        t3.utils.sqlexport.schema.SchemaType require = old.getFirstValue();
        java.lang.String value = old.getName();
        elementNames.put(require, value);
        return true;
    }

    /**
     * Any node is accepted as a child, whatever its type.
     */
    @java.lang.Override
    public boolean canAddChild(t3.utils.sqlexport.mongomappings.MappingNode node) {
        return true;
    }

    /**
     * Drops the elementNames entry for the child's type only when the superclass actually removed
     * the child.
     */
    @java.lang.Override
    protected boolean removeChildInternal(t3.utils.sqlexport.mongomappings.MappingNode node) {
        boolean result = super.removeChildInternal(node);
        if (!result) {
            return false;
        }
        t3.utils.sqlexport.schema.FieldDefinition required = node.getDefinition();
        t3.utils.sqlexport.schema.SchemaType require = required.getFirstValue();
        elementNames.remove(require);
        return true;
    }

    /**
     * Both moves are refused, so children keep their order; row order comes from element positions
     * instead.
     */
    @java.lang.Override
    public boolean canMoveUp(t3.utils.sqlexport.mongomappings.MappingNode mappingNode) {
        return false;
    }

    @java.lang.Override
    public boolean canMoveDown(t3.utils.sqlexport.mongomappings.MappingNode node) {
        return false;
    }

    /**
     * A type's name is its FieldType's toString value; it both names the child definitions and
     * orders them in getChildFields.
     */
    private java.lang.String typeName(t3.utils.sqlexport.schema.SchemaType type) {
        app.utils.document.FieldType fieldType = type.getType();
        return fieldType.toString();
    }

    /**
     * Creates one child per element type, chosen by its schema kind: scalars get a
     * ScalarFieldMapping, objects an ObjectMapping and nested arrays another ArrayElementsMapping.
     * Object and array children are populated recursively after populateChild, while scalars need
     * only populateChild; element types of any other kind are passed over.
     */
    private void addElementMappings(t3.utils.sqlexport.mongomappings.MappingContext context) {
        t3.utils.sqlexport.schema.FieldDefinition field = getDefinition();
        t3.utils.sqlexport.schema.ArrayType type = (( t3.utils.sqlexport.schema.ArrayType) (field.getFirstValue()));
        java.util.Set<t3.utils.sqlexport.schema.SchemaType> values = type.getElementTypes();
        for (t3.utils.sqlexport.schema.SchemaType value : values) {
            java.lang.String value1 = typeName(value);
            boolean instance = value instanceof t3.utils.sqlexport.schema.ScalarType;
            if (instance) {
                t3.utils.sqlexport.schema.ScalarType scalar = (( t3.utils.sqlexport.schema.ScalarType) (value));
                t3.utils.sqlexport.schema.FieldDefinition field3 = new t3.utils.sqlexport.schema.FieldDefinition(field, value1, scalar, true);
                t3.utils.sqlexport.mongomappings.ScalarFieldMapping scalarMapping = new t3.utils.sqlexport.mongomappings.ScalarFieldMapping(field3);
                appendInternal(scalarMapping);
                populateChild(scalarMapping, context);
            } else {
                boolean instance2 = value instanceof t3.utils.sqlexport.schema.ObjectType;
                if (instance2) {
                    t3.utils.sqlexport.schema.ObjectType scalar1 = (( t3.utils.sqlexport.schema.ObjectType) (value));
                    t3.utils.sqlexport.schema.FieldDefinition field3 = new t3.utils.sqlexport.schema.FieldDefinition(field, value1, scalar1, true);
                    t3.utils.sqlexport.mongomappings.ObjectMapping object = new t3.utils.sqlexport.mongomappings.ObjectMapping(field3);
                    appendInternal(object);
                    populateChild(object, context);
                    object.populate(context);
                } else {
                    boolean instance3 = value instanceof t3.utils.sqlexport.schema.ArrayType;
                    if (instance3) {
                        t3.utils.sqlexport.schema.ArrayType scalar2 = (( t3.utils.sqlexport.schema.ArrayType) (value));
                        t3.utils.sqlexport.schema.FieldDefinition description = new t3.utils.sqlexport.schema.FieldDefinition(field, value1, scalar2, true);
                        t3.utils.sqlexport.mongomappings.ArrayElementsMapping array1 = new t3.utils.sqlexport.mongomappings.ArrayElementsMapping(description);
                        appendInternal(array1);
                        populateChild(array1, context);
                        array1.populate(context);
                    }
                }
            }
        }
    }

    /**
     * Names are checked by IntegerNameValidator.
     */
    @java.lang.Override
    public NameValidator createValidator() {
        return new IntegerNameValidator(this);
    }

    @java.lang.Override
    public java.util.Map toMap() {
        // Tags the map with ARRAY_ELEMENTS_TO_ROWS on top of what the superclass writes.
        java.util.Map map = super.toMap();
        java.lang.String value = MongoMappingType.ARRAY_ELEMENTS_TO_ROWS.name();
        map.put("type", value);
        // Saved under requestedIndexColumnName, the same key restoreState reads.
        map.put("requestedIndexColumnName", indexColumnName);
        return map;
    }

    @java.lang.Override
    protected void restoreState(java.util.Map map) {
        // Superclass state comes first, then the index name, then elementNames is rebuilt from the
        // children present at that point, keyed by each child's first schema value just as
        // insertChildAfter does. A missing requestedIndexColumnName leaves the name null.
        super.restoreState(map);
        indexColumnName = (( java.lang.String) (map.get("requestedIndexColumnName")));
        java.util.List<t3.utils.sqlexport.mongomappings.MappingNode> children = getChildren();
        for (t3.utils.sqlexport.mongomappings.MappingNode child : children) {
            t3.utils.sqlexport.schema.SchemaType require = child.getDefinition().getFirstValue();
            java.lang.String value = child.getDefinition().getName();
            elementNames.put(require, value);
        }
    }

    /**
     * Builds a mapping from a saved map: the definition is read relative to the container, the
     * parent is set, and only then is state restored, so restoreState runs on a node already
     * linked to its parent.
     */
    public static t3.utils.sqlexport.mongomappings.ArrayElementsMapping fromMap(t3.utils.sqlexport.mongomappings.MappingContainer container, java.util.Map entry) {
        t3.utils.sqlexport.schema.FieldDefinition description = t3.utils.sqlexport.mongomappings.MappingNode.readDefinition(container, entry);
        t3.utils.sqlexport.mongomappings.ArrayElementsMapping result = new t3.utils.sqlexport.mongomappings.ArrayElementsMapping(description);
        result.setParent(container);
        result.restoreState(entry);
        return result;
    }

    /**
     * Both copy paths return a new array mapping with the same index column name.
     */
    @java.lang.Override
    public t3.utils.sqlexport.mongomappings.MappingNode copyAsFieldMapping() {
        return copyArrayMapping();
    }

    @java.lang.Override
    public t3.utils.sqlexport.mongomappings.Binding asBinding() {
        return copyArrayMapping();
    }
}
