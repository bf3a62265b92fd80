/*
 * Keeps the parent and child column names of one join pair, writes them as a two-entry map that
 * fromMap reads back, and compares by both names, so equal pairs match in sets and maps.
 */
package t3.utils.datasets;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * One pair of joined columns: a column of the parent dataset equals a column of the child.
 */
public class JoinCondition {
  private final String parentColumn;
  private final String childColumn;

  public JoinCondition(String parentColumn, String childColumn) {
    this.parentColumn = parentColumn;
    this.childColumn = childColumn;
  }

  public String getParentColumn() {
    return parentColumn;
  }

  public String getChildColumn() {
    return childColumn;
  }

  Map<String, String> toMap() {
    Map<String, String> map = new HashMap<>();
    map.put("parentColumn", parentColumn);
    map.put("childColumn", childColumn);
    return map;
  }

  /**
   * A missing key gives a null column name; nothing is checked here.
   */
  static JoinCondition fromMap(Map<String, String> map) {
    return new JoinCondition(map.get("parentColumn"), map.get("childColumn"));
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null || getClass() != other.getClass()) return false;
    JoinCondition that = (JoinCondition)other;
    // Objects.equals lets two null names count as equal.
    return Objects.equals(parentColumn, that.parentColumn) && Objects.equals(childColumn, that.childColumn);
  }

  @Override
  public int hashCode() {
    return Objects.hash(parentColumn, childColumn);
  }
}
