/*
 * Exposes a column node as a FieldMapping whose column name and field type come from the node,
 * while the alias is supplied separately so the same column can be mapped under any chosen name.
 */
package t3.utils.query.exec;

import t3.veltavio.mapping.FieldMapping;
import t3.utils.datasets.ColumnNode;
import app.utils.document.FieldType;

class NamedFieldAdapter implements FieldMapping {
    final ColumnNode field;
    final String alias;

    NamedFieldAdapter(ColumnNode field, String alias) {
        this.field = field;
        this.alias = alias;
    }

    @Override
    public String getColumnName() {
        return field.getColumnName();
    }

    @Override
    public FieldType getFieldType() {
        return field.getFieldType();
    }

    @Override
    public String getAlias() {
        return alias;
    }
}
