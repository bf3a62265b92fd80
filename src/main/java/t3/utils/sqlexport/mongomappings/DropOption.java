package t3.utils.sqlexport.mongomappings;

/**
 * What happens to an existing target table before the export.
 */
public enum DropOption {
  NO_DROP("Keep existing tables"),
  DROP("Drop existing tables"),
  /**
   * The label names the SQL DROP ... CASCADE form, which also drops objects that depend on the
   * table.
   */
  DROP_CASCADE("Drop existing tables (cascade)");

  private final String description;

  DropOption(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }
}
