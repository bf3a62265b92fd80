package t3.utils.sqlexport.model;

import t3.veltavio.tosql.SqlType;

/**
 * One exported column: the row kind (table) it belongs to and its SQL type. Compared by identity.
 */
public class ExportCategory {
  private final ExportItemType itemType;
  private final SqlType sqlType;

  public ExportCategory(ExportItemType itemType, SqlType sqlType) {
    this.itemType = itemType;
    this.sqlType = sqlType;
  }

  public ExportItemType getItemType() { return itemType; }

  public SqlType getSqlType() { return sqlType; }
}
