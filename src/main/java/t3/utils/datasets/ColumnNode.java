/*
 * Ties a dataset column reference to an alias and a field type, and converts itself to and from a
 * map for storage. toMap stores the column's own map, the alias and the type's enum name, and
 * fromMap reverses each of these steps.
 */
package t3.utils.datasets;

import java.util.Map;

import app.utils.document.FieldType;

/**
 * A field whose value is one column of one dataset, converted to a field type.
 */
public final class ColumnNode extends TreeNode {
  private final ColumnRef columnRef;
  private final String alias;
  private final FieldType fieldType;

  public ColumnNode(ColumnRef columnRef, String alias, FieldType fieldType) {
    this.columnRef = columnRef;
    this.alias = alias;
    this.fieldType = fieldType;
  }

  public ColumnRef getColumnRef() {
    return columnRef;
  }

  public ColumnRef getColumn() {
    return columnRef;
  }

  public String getColumnName() {
    return columnRef.getColumn();
  }

  public String getAlias() {
    return alias;
  }

  public FieldType getFieldType() {
    return fieldType;
  }

  @Override
  protected void toMap(Map<String, Object> map) {
    map.put("column", columnRef.toMap());
    map.put("alias", alias);
    map.put("fieldType", fieldType.name());
  }

  /**
   * FieldType.valueOf throws if the stored name is missing or matches no constant, so a map with
   * an unknown type cannot be read back.
   */
  static ColumnNode fromMap(Map<String, Object> map) {
    return new ColumnNode(ColumnRef.fromMap((Map<String, Object>)map.get("column")),
        (String)map.get("alias"),
        FieldType.valueOf((String)map.get("fieldType")));
  }
}
