package app.utils;

/**
 * Parts of a query, each with a display description.
 */
public enum QueryKind {

  QUERY("Query"),
  PROJECTION("Projection"),
  SORT("Sort");

  /**
   * Text shown to the user, kept separate from the constant name.
   */
  private String description;

  QueryKind(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }
}
