package t3.utils.sqlexport.model;

import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlTypeSpec;

/**
 * One exported column: the row kind (table) it belongs to, its name and its SQL type. Compared by
 * identity.
 */
public class ExportCategory {
  private final ExportItemType itemType;
  private final String name;
  private final SqlType sqlType;
  private final SqlTypeSpec typeSpec;

  /**
   * Callers here pass the spec's own type as sqlType, e.g. BIGINT together with a BIGINT spec.
   */
  public ExportCategory(ExportItemType itemType, String name, SqlType sqlType, SqlTypeSpec typeSpec) {
    this.itemType = itemType;
    this.name = name;
    this.sqlType = sqlType;
    this.typeSpec = typeSpec;
  }

  public ExportItemType getItemType() { return itemType; }

  public String getName() { return name; }

  public SqlType getSqlType() { return sqlType; }

  public SqlTypeSpec getTypeSpec() { return typeSpec; }
}
