/*
 * Identifies one column by the name of its dataset and the column name. The dataset name can be
 * changed in place so that renames reach existing references. The class converts to and from a
 * string-keyed map and compares on both fields.
 */
package t3.utils.datasets;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ColumnRef {
  private String datasetName;
  private final String column;

  public ColumnRef(String datasetName, String column) {
    this.datasetName = datasetName;
    this.column = column;
  }

  public String getDatasetName() {
    return datasetName;
  }

  public void setDatasetName(String datasetName) {
    this.datasetName = datasetName;
  }

  public String getColumn() {
    return column;
  }

  /**
   * The column as "dataset.column", or null while no column is set.
   */
  public String getDisplayName() {
    // Only the column is checked, so a null dataset name still gives a text such as "null.col"
    // through string concatenation.
    return column == null ? null : datasetName + "." + column;
  }

  Map<String, String> toMap() {
    Map<String, String> map = new HashMap<>();
    map.put("datasetName", datasetName);
    map.put("column", column);
    return map;
  }

  static ColumnRef fromMap(Map<String, Object> map) {
    // A missing key leaves that field null, and a value that is not a String throws
    // ClassCastException.
    return new ColumnRef(
        (String)map.get("datasetName"),
        (String)map.get("column"));
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null || getClass() != other.getClass()) return false;
    ColumnRef columnRef = (ColumnRef)other;
    // Equality and the hash both include the mutable dataset name, so a ref renamed through
    // setDatasetName while it sits in a hash set or serves as a map key is looked up under a
    // different hash.
    return new EqualsBuilder()
        .append(datasetName, columnRef.datasetName)
        .append(column, columnRef.column)
        .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder(17, 37)
        .append(datasetName)
        .append(column)
        .toHashCode();
  }
}
