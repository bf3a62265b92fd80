/*
 * Pairs one value with the column it is exported to; instances come only from of(), and neither
 * field can change afterwards.
 */
package t3.utils.sqlexport.model;

/**
 * A value bound for one exported column.
 */
public class MappedValue {
  private final Object value;
  private final ExportCategory category;

  private MappedValue(Object value, ExportCategory category) {
    this.value = value;
    this.category = category;
  }

  public static MappedValue of(Object value, ExportCategory category) {
    return new MappedValue(value, category);
  }

  public Object getValue() { return value; }

  public ExportCategory getCategory() { return category; }
}
