/*
 * Three view modes, each with a display label and a size limit. Only COMPACT has a non-zero limit,
 * 500.
 */
package utils.docsview;

public enum ViewMode {
  OFF("Off", 0),
  COMPACT("Compact", 500),
  FULL_VALUES("Full Values", 0);

  private final String description;
  private final int sizeLimit;

  ViewMode(String description, int sizeLimit) {
    this.description = description;
    this.sizeLimit = sizeLimit;
  }

  public String getDescription() {
    return description;
  }

  public int getSizeLimit() {
    return sizeLimit;
  }

  /**
   * valueOf(name()) returns this same constant, so each of these checks is a plain identity
   * comparison.
   */
  public boolean isOff() {
    return valueOf(name()) == OFF;
  }

  public boolean isCompact() {
    return valueOf(name()) == COMPACT;
  }

  public boolean isFullValues() {
    return valueOf(name()) == FULL_VALUES;
  }
}
