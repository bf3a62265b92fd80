package app.utils;

import java.net.URI;
import java.net.URISyntaxException;

public class UriUtils {

  /**
   * Creates an object from a URI string.
   *
   * @param s The string to be parsed.
   * @return A URI object.
   */
  public static URI toUri(String s) {
    // The checked syntax error is rethrown unchecked, and a null string throws
    // NullPointerException.
    URI uri;
    try {
      uri = new URI(s);
    } catch (URISyntaxException e) {
      throw new RuntimeException(e);
    }

    return uri;
  }
}
