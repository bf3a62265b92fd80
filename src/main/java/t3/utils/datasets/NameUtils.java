/*
 * Normalizes field names by turning dots into underscores and stripping leading dollar signs, so
 * "$$a.b" becomes "a_b".
 */
package t3.utils.datasets;

import java.util.Collection;

import app.utils.NumberFormatter;

public class NameUtils {
  public static String joinNames(String fieldName, Collection<String> names) {
    return NumberFormatter.format(sanitizeName(fieldName), names);
  }

  public static String sanitizeName(String name) {
    name = name.replace('.', '_');
    while (name.startsWith("$")) {
      name = name.substring(1);
    }
    return name;
  }
}
