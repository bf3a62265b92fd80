/*
 * Two-valued enum for source and target, each carrying a lowercase description string.
 */
package t3.utils.export.incremental;

public enum Side {
  SOURCE("source"), TARGET("target");

  private final String description;

  Side(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }
}
