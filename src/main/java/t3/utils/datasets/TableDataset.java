/*
 * Describes a dataset backed by a whole database table, identified by catalog, schema and table
 * name. Its dataset name defaults to the table name. It serializes under the type marker
 * "FULL_TABLE" and compares and hashes on the name plus all three coordinates.
 */
package t3.utils.datasets;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import app.veltavio.TableName;

public class TableDataset extends Dataset {
  private final String catalog;
  private final String schema;
  private final String tableName;


  public TableDataset(String contextName, String catalog, String schema, String tableName) {
    super(contextName);

    this.catalog = catalog;
    this.schema = schema;
    this.tableName = tableName;
  }

  public TableDataset(String catalog, String schema, String tableName) {
    // Example: ("cat", "public", "orders") gets the dataset name "orders".
    this(tableName, catalog, schema, tableName);
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getTableName() {
    return tableName;
  }

  public TableName toTableRef() {
    return new TableName(catalog, schema, tableName);
  }

  public String getQualifiedName() {
    return toTableRef().getQualifiedName();
  }

  @Override
  Map<String, Object> toMap() {
    Map<String, Object> map = new HashMap<>();
    map.put("DATASET_TYPE", "FULL_TABLE");
    // The name is read when serializing, so a dataset renamed through setName writes its new name.
    map.put("name", getName());
    map.put("catalog", catalog);
    map.put("schema", schema);
    map.put("tableName", tableName);
    return map;
  }

  static TableDataset fromMap(Map<String, Object> map) {
    // The four-argument constructor keeps the stored name instead of resetting it to the table
    // name.
    return new TableDataset(
        (String)map.get("name"),
        (String)map.get("catalog"),
        (String)map.get("schema"),
        (String)map.get("tableName"));
  }

  @Override
  public String toString() {
    // Returns the qualified table name rather than the dataset name.
    return getQualifiedName();
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null || getClass() != other.getClass()) return false;
    TableDataset that = (TableDataset)other;
    return new EqualsBuilder()
        .append(getName(), that.getName())
        .append(catalog, that.catalog)
        .append(schema, that.schema)
        .append(tableName, that.tableName)
        .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder(17, 37)
        .append(getName())
        .append(catalog)
        .append(schema)
        .append(tableName)
        .toHashCode();
  }
}
