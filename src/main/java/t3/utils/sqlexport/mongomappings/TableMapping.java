/*
 * Roots a mapping tree at one collection's table and holds the settings that belong to the whole
 * table: its fixed name, its primary key mapping and its SQL format. A change anywhere below
 * climbs up to this node through notifyChanged and goes to the registered change listeners instead
 * of any parent. The table's key column is set right after the columns of the fields under it.
 * load rebuilds a saved table, then its SQL format and primary key, and resolves a reference key's
 * dotted field name against this mapping's children.
 */
package t3.utils.sqlexport.mongomappings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.utils.document.DocumentField;
import app.veltavio.SqlFormat;
import t3.utils.sqlexport.model.ExportGroup;
import t3.utils.sqlexport.schema.FieldDefinition;

/**
 * The mapping of a whole collection to its table: the root of the mapping tree, with the table's
 * primary key.
 */
public class TableMapping extends ObjectMapping implements MappingBinder {
    private String tableName;
    private PrimaryKeyMapping primaryKey;
    private final List<MappingChangeListener> listeners = new ArrayList<>();
    /**
     * Starts as MySQL; the copy constructor and load overwrite the format.
     */
    private final SqlSettings sqlSettings = new SqlSettings(new TypeSettings(SqlFormat.MYSQL));

    public TableMapping(FieldDefinition definition, String tableName) {
        super(definition);
        this.tableName = tableName;
        // Every new table starts with an automatic key until setPrimaryKey or load replaces it.
        setPrimaryKey(new AutomaticMapping(this));
    }

    public TableMapping(TableMapping toCopy) {
        super(toCopy);
        tableName = toCopy.tableName;
        sqlSettings.getTypeSettings().setSqlFormat(toCopy.sqlSettings.getTypeSettings().getSqlFormat());
        setPrimaryKey(toCopy.primaryKey.copy());
    }

    @Override
    public TableMapping copy() {
        return new TableMapping(this);
    }

    public SqlSettings getSqlSettings() {
        return sqlSettings;
    }

    @Override
    public String getTableName() {
        // Ends the name recursion of MappingNode.getTableName, so an array "items" directly under
        // table "orders" gets the table "orders_items".
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
        notifyChanged();
    }

    @Override
    public PrimaryKeyMapping getPrimaryKey() {
        return primaryKey;
    }

    @Override
    public void setPrimaryKey(PrimaryKeyMapping primaryKey) {
        this.primaryKey = primaryKey;
        primaryKey.setBindingParent(this);
        notifyChanged();
    }

    @Override
    public VisitTarget getValueSource() {
        return getSource();
    }

    @Override
    public boolean isBound() {
        // Nodes below answer isBound through their root, so every node of a tree under a
        // TableMapping reports bound.
        return true;
    }

    @Override
    public boolean isResolving() {
        return true;
    }

    @Override
    protected void createColumns(List columns) {
        super.createColumns(columns);
        // Runs after the columns below exist; SourceCollection.begin later reads this key column
        // to link array tables back to this one.
        getSchema().setKeyColumn(primaryKey.createBinding());
    }

    @Override
    protected ExportGroup buildKeyExport(SqlRecordSession session, DocumentField field) {
        return primaryKey.buildMapping(session, field);
    }

    public void addChangeListener(MappingChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(MappingChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void notifyChanged() {
        // Iterates over a copy so that a listener may add or remove listeners while it is being
        // told.
        for (MappingChangeListener listener : new ArrayList<>(listeners)) {
            listener.mappingChanged(this, Collections.emptyList());
        }
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        // Put after super.toMap, so it replaces any type written there.
        map.put("type", MongoMappingType.TABLE.name());
        map.put("tableName", tableName);
        map.put("primaryKey", primaryKey.toMap());
        map.put("sqlSettings", sqlSettings.toMap());
        return map;
    }

    public static TableMapping load(Map map) {
        TableMapping result = new TableMapping(readDefinition(null, map), (String) map.get("tableName"));
        result.restoreState(map);
        Map settings = (Map) map.get("sqlSettings");
        if (settings != null) {
            result.sqlSettings.getTypeSettings().setSqlFormat(SqlFormat.fromString((String) settings.get("sqlFormat")));
        }
        PrimaryKeyMapping key = PrimaryKeyMapping.fromMap(result, (Map) map.get("primaryKey"));
        if (key instanceof ReferenceMapping) {
            ReferenceMapping reference = (ReferenceMapping) key;
            // split takes a regular expression, hence the escaped dot: "customer.id" becomes the
            // path customer, id.
            reference.setReferencedField(result.getChildByPath(List.of(reference.getReferenceFieldName().split("\\."))));
        }
        // When no key was read, the automatic key set by the constructor stays.
        if (key != null) {
            result.setPrimaryKey(key);
        }
        return result;
    }
}
