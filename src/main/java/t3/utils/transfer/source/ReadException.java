package t3.utils.transfer.source;

/**
 * Reading from a data source failed.
 */
public class ReadException extends RuntimeException {

  public ReadException(String message) {
    super(message);
  }

  public ReadException(Throwable cause) {
    super(cause.getMessage(), cause);
  }
}
