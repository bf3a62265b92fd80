package app.utils.document;

/**
 * Represents a value that can be converted to a human-readable string.
 */
@FunctionalInterface
public interface Displayable {
  /**
   * Converts this object to a human-readable string.
   *
   * @return a human-readable string
   */
  String getHumanReadableDisplayString();
}
