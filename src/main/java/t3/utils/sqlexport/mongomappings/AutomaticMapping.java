/*
 * Generates a BIGINT primary key for a table instead of reading one from the document.
 * createBinding must run before any document is mapped: it adds the key column to the binder's
 * schema and resets the counter to 1. Each buildDefaultMapping call then hands out the next
 * number, stores it in the session and returns it as a one-value group. For example, three
 * documents after one createBinding get keys 1, 2 and 3.
 */
package t3.utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;

import app.utils.document.DocumentField;
import t3.utils.sqlexport.model.ExportCategory;
import t3.utils.sqlexport.model.ExportGroup;
import t3.utils.sqlexport.model.MappedValue;
import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlTypeSpec;
import t3.veltavio.tosql.SqlValue;

/**
 * A primary key column of its own, numbered 1, 2, ... in export order.
 */
public class AutomaticMapping extends PrimaryKeyMapping {
    public static final String TYPE = "AUTOMATIC";

    private ExportCategory keyColumn;
    private long nextKey;

    public AutomaticMapping(MappingBinder binder) {
        setBindingParent(binder);
    }

    public AutomaticMapping(AutomaticMapping toCopy) {
        // Only super state is copied; keyColumn and nextKey start at null and 0, so the copy needs
        // createBinding before mapping documents.
        super(toCopy);
    }

    @Override
    public PrimaryKeyMapping copy() {
        return new AutomaticMapping(this);
    }

    /**
     * Adds the key column to the table and starts numbering again.
     */
    @Override
    public ExportCategory createBinding() {
        MappingBinder binder = (MappingBinder) getBindingParent();
        // addColumn may rename the key on a name clash, e.g. id becomes id_1.
        keyColumn = binder.getSchema().addColumn(getPrimaryKeyName(), SqlType.BIGINT, new SqlTypeSpec(SqlType.BIGINT));
        nextKey = 1;
        return keyColumn;
    }

    @Override
    protected void collectKeyFields(List fields) {
        // Before createBinding there is no key column, so no key field is collected.
        if (keyColumn != null) {
            fields.add(keyColumn);
        }
    }

    @Override
    public void collectChildren(List columns) {
    }

    @Override
    protected ExportGroup buildDefaultMapping(SqlRecordSession session, DocumentField mappedField) {
        // Post-increment: the current number is used and the counter moves on, e.g. 1 is returned
        // and nextKey becomes 2.
        MappedValue key = MappedValue.of(new SqlValue(SqlType.BIGINT, nextKey++), keyColumn);
        session.storeValue(keyColumn.getItemType(), key, true);
        return ExportGroup.of(key);
    }

    @Override
    protected Map toMap() {
        Map map = super.toMap();
        map.put("type", TYPE);
        return map;
    }

    public static AutomaticMapping load(MappingBinder parent, Map map) {
        AutomaticMapping result = new AutomaticMapping(parent);
        result.restoreState(map);
        return result;
    }
}
