/*
 * Maps a field that refers to a row in another table, emitting that table's primary key value
 * instead of columns of its own. The referenced node is treated as a ReferenceTarget whose
 * category is the target table. buildDefaultMapping, only while the parent binder is resolving,
 * reads the key either straight from the current field or from the record the target finds at the
 * referenced path, and stores a found record's key in the session. toMap saves only the reference
 * field name, so a mapping from load has no referenced node until setReferencedField is called.
 */
package t3.utils.sqlexport.mongomappings;

public class ReferenceMapping extends t3.utils.sqlexport.mongomappings.PrimaryKeyMapping {

    /**
     * Type tag written by toMap.
     */
    public final static java.lang.String TYPE = "REFERENCE";

    /**
     * Saved and restored under the key referenceFieldName.
     */
    @lombok.Getter
    private java.lang.String referenceFieldName;

    /**
     * Node whose table is referenced; toMap doesn't save it, so it is null after load.
     */
    @lombok.Getter
    private t3.utils.sqlexport.mongomappings.MappingNode referencedField;

    /**
     * Uses the no-argument superclass constructor, so no field definition is passed up.
     */
    public ReferenceMapping(java.lang.String referenceFieldName, t3.utils.sqlexport.mongomappings.MappingNode referencedField) {
        super();
        this.referenceFieldName = referenceFieldName;
        this.referencedField = referencedField;
    }

    /**
     * The copy shares the same referenced node instance rather than copying it.
     */
    public ReferenceMapping(t3.utils.sqlexport.mongomappings.ReferenceMapping mapping) {
        super(mapping);
        this.referenceFieldName = mapping.referenceFieldName;
        this.referencedField = mapping.referencedField;
    }

    public t3.utils.sqlexport.mongomappings.ReferenceMapping copyReferenceMapping() {
        return new t3.utils.sqlexport.mongomappings.ReferenceMapping(this);
    }

    public t3.utils.sqlexport.mongomappings.MappingNode getReferenceNode() {
        return referencedField;
    }

    /**
     * Dotted path of the referenced node, or null when none is set.
     */
    public java.lang.String getReferencePath() {
        return referencedField == null ? null : referencedField.joinPath(".");
    }

    public void setReferencedField(t3.utils.sqlexport.mongomappings.MappingNode referencedField) {
        this.referencedField = referencedField;
    }

    /**
     * The binding is the referenced table's category itself, or null without a target.
     */
    @java.lang.Override
    public t3.utils.sqlexport.model.ExportCategory createBinding() {
        return findTable();
    }

    protected t3.utils.sqlexport.model.ExportCategory findTable() {
        t3.utils.sqlexport.mongomappings.ReferenceTarget target = getReferenceTarget();
        t3.utils.sqlexport.model.ExportCategory table = null;
        if (target != null) {
            table = target.getCategory();
        }
        return table;
    }

    /**
     * Casts the referenced node to ReferenceTarget; a null node yields null, any other node kind
     * throws ClassCastException.
     */
    protected t3.utils.sqlexport.mongomappings.ReferenceTarget getReferenceTarget() {
        return (( t3.utils.sqlexport.mongomappings.ReferenceTarget) (referencedField));
    }

    /**
     * Instead of adding key fields to the list, registers the referenced table's type with the
     * schema of the binding parent, which must be a MappingBinder; nothing happens without a
     * table.
     */
    @java.lang.Override
    protected void collectKeyFields(java.util.List List) {
        t3.utils.sqlexport.model.ExportCategory table = findTable();
        if (table != null) {
            t3.utils.sqlexport.mongomappings.MappingBinder binder = (( t3.utils.sqlexport.mongomappings.MappingBinder) (getBindingParent()));
            binder.getSchema().registerType(table);
        }
    }

    /**
     * Contributes no columns of its own.
     */
    @java.lang.Override
    public void collectChildren(java.util.List columns) {
    }

    @java.lang.Override
    protected t3.utils.sqlexport.model.ExportGroup buildDefaultMapping(t3.utils.sqlexport.mongomappings.SqlRecordSession session, app.utils.document.DocumentField context) {
        t3.utils.sqlexport.model.ExportGroup result = t3.utils.sqlexport.model.ExportGroup.empty();
        // Requires a referenced node that is a ReferenceTarget, since its category is read before
        // any check.
        t3.utils.sqlexport.mongomappings.ReferenceTarget target = getReferenceTarget();
        t3.utils.sqlexport.model.ExportCategory table = target.getCategory();
        boolean isActive = (( t3.utils.sqlexport.mongomappings.MappingBinder) (getBindingParent())).isResolving();
        boolean isPresent = table != null;
        // Nothing is emitted unless the parent binder is resolving and the target has a table;
        // otherwise result stays empty.
        boolean ready = isActive && isPresent;
        if (ready) {
            java.lang.Object resolved = null;
            app.utils.document.DocumentField field = null;
            java.lang.String path = referencedField.getDefinition().getPath();
            // When the referenced node sits inside an array mapping the key is read from the
            // current field itself; otherwise the referenced path is resolved from the document
            // root.
            boolean sameField = referencedField.getContainer() instanceof t3.utils.sqlexport.mongomappings.ArrayElementsMapping;
            if (sameField) {
                field = context;
            } else {
                field = context.getRoot().resolvePathString(path);
            }
            t3.utils.sqlexport.model.ExportItemType itemType = table.getItemType();
            t3.utils.sqlexport.model.ExportGroup binddate = null;
            // The identity check holds in the array case and also when the resolved path lands on
            // the very same field object. Here a matching field gives the target's value read as
            // the table's SQL type, anything else, including a null context, gives a null value
            // for the table, and the method returns without storing anything in the session.
            if (field == context) {
                boolean includesContext = context != null;
                boolean itemsMatch = includesContext && target.matches(session, context);
                if (itemsMatch) {
                    t3.veltavio.tosql.SqlType lookup = table.getSqlType();
                    t3.utils.sqlexport.model.MappedValue something = t3.utils.sqlexport.model.MappedValue.of(target.readValue(session, context, lookup), table);
                    result = result.combine(t3.utils.sqlexport.model.ExportGroup.of(something));
                } else {
                    t3.utils.sqlexport.model.MappedValue chain = t3.utils.sqlexport.model.MappedValue.of((java.lang.Object) null, table);
                    result = result.combine(t3.utils.sqlexport.model.ExportGroup.of(chain));
                }
                return result;
            } else {
                // Otherwise the target looks up the record for the resolved field, which may be
                // null.
                binddate = target.findRecord(session, field);
            }
            // Table label for log messages: the item type name in quotes, or <null> without an
            // item type; for an item type named orders the error reads "Missing primary key record
            // for table 'orders'.".
            java.lang.String fieldName = "<null>";
            if (itemType != null) {
                fieldName = "'" + itemType.getName() + "'";
            }
            // A missing record, or a record without a value for this table, logs an error and
            // leaves result empty, and the export carries on.
            if (binddate == null) {
                java.lang.String artifact = "Missing primary key record for " + "table " + fieldName + ".";
                session.getLog().error(artifact);
            } else {
                t3.utils.sqlexport.model.MappedValue value = binddate.valueFor(table);
                if (value == null) {
                    java.lang.String artifact = "Missing primary key value for " + "table " + fieldName + ".";
                    session.getLog().error(artifact);
                } else {
                    // The found value is stored as resolved for the item type but not as an
                    // exported key, and becomes the whole result, replacing the empty group.
                    session.storeValue(itemType, value, false);
                    result = t3.utils.sqlexport.model.ExportGroup.of(value);
                }
            }
        }
        return result;
    }

    private boolean isRelevant(t3.utils.sqlexport.mongomappings.MappingNode mappingNode) {
        return true;
    }

    /**
     * Adds the REFERENCE tag and the reference field name; the referenced node itself isn't
     * written.
     */
    @java.lang.Override
    protected java.util.Map toMap() {
        java.util.Map map = super.toMap();
        map.put("type", t3.utils.sqlexport.mongomappings.ReferenceMapping.TYPE);
        map.put("referenceFieldName", referenceFieldName);
        return map;
    }

    /**
     * State is restored before the binding parent is set, and the referenced node stays null here.
     */
    public static t3.utils.sqlexport.mongomappings.ReferenceMapping load(t3.utils.sqlexport.mongomappings.MappingBinder parent, java.util.Map map) {
        java.lang.String fieldName = (( java.lang.String) (map.get("referenceFieldName")));
        t3.utils.sqlexport.mongomappings.ReferenceMapping result = new t3.utils.sqlexport.mongomappings.ReferenceMapping(fieldName, null);
        result.restoreState(map);
        result.setBindingParent(parent);
        return result;
    }

    /**
     * Both copy paths go through the copy constructor.
     */
    @java.lang.Override
    public PrimaryKeyMapping copy() {
        return this.copyReferenceMapping();
    }

    @java.lang.Override
    public t3.utils.sqlexport.mongomappings.Binding asBinding() {
        return this.copyReferenceMapping();
    }
}
