package t3.utils.datasets.validation;

/**
 * A problem that stops a migration model from being read.
 */
public class ValidationError {
  private final String message;

  public ValidationError(String message) {
    this.message = message;
  }

  @Override
  public String toString() {
    // The message alone, with no prefix.
    return message;
  }
}
