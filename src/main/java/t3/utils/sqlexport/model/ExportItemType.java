package t3.utils.sqlexport.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlTypeSpec;

/**
 * A kind of exported row, i.e. one target table, known by its name, with its columns, its primary
 * key column and the column that refers to the key of its parent table. Compared by identity.
 */
public class ExportItemType {
  private final String name;
  private final List<ExportCategory> columns = new ArrayList<>();
  private ExportCategory keyColumn;
  private ExportCategory parentKey;
  private ExportCategory referencedKey;

  public ExportItemType(String name) {
    this.name = name;
  }

  public String getName() { return name; }

  public List<ExportCategory> getColumns() { return Collections.unmodifiableList(columns); }

  /**
   * Adds a column; a name already taken gets _1, _2, ... appended.
   */
  public ExportCategory addColumn(String columnName, SqlType sqlType, SqlTypeSpec typeSpec) {
    String unique = columnName;
    int counter = 0;
    // The comparison ignores case: with "id" taken, "ID" becomes "ID_1", then "ID_2".
    while (hasColumn(unique)) {
      counter++;
      unique = columnName + "_" + counter;
    }
    ExportCategory column = new ExportCategory(this, unique, sqlType, typeSpec);
    columns.add(column);
    return column;
  }

  private boolean hasColumn(String columnName) {
    return columns.stream().anyMatch(c -> c.getName().equalsIgnoreCase(columnName));
  }

  /**
   * Makes the column the primary key and moves it to the front.
   */
  public void setKeyColumn(ExportCategory column) {
    keyColumn = column;
    // Only a column of this table is moved; a null column or one from another table is still
    // stored as the key.
    if (column != null && column.getItemType() == this) {
      columns.remove(column);
      columns.add(0, column);
    }
  }

  public ExportCategory getKeyColumn() { return keyColumn; }

  /**
   * Adds a column that refers to the key column of another table and returns it.
   */
  public ExportCategory registerType(ExportCategory key) {
    // The name is the parent table's name, an underscore and the key's name, e.g. orders_id; the
    // type is the key's, so its values fit.
    parentKey = addColumn(key.getItemType().getName() + "_" + key.getName(), key.getSqlType(), key.getTypeSpec());
    referencedKey = key;
    return parentKey;
  }

  public ExportCategory getParentKey() { return parentKey; }

  public ExportCategory getReferencedKey() { return referencedKey; }
}
