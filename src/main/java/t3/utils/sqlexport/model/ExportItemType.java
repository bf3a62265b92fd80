package t3.utils.sqlexport.model;

/**
 * A kind of exported row, i.e. one target table, known by its name. Compared by identity.
 */
public class ExportItemType {
  private final String name;

  public ExportItemType(String name) {
    this.name = name;
  }

  public String getName() { return name; }
}
