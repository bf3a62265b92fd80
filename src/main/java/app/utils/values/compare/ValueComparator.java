/*
 * Decides whether two documents hold the same values by walking maps and lists recursively and
 * applying the config at the leaves: numbers may match across types or within a float tolerance,
 * and a null value may stand for an absent key. Byte arrays compare by content, even with no
 * config.
 */
package app.utils.values.compare;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bson.Document;
import org.bson.types.Decimal128;

import app.compare.config.ComparisonConfig;

/**
 * Value equality under the comparison rules of a ComparisonConfig: numbers of different types,
 * float tolerance and null treated as missing. A null config means plain equality.
 */
public final class ValueComparator {

  private ValueComparator() {
  }

  /**
   * Compares two single-field wrapper documents by the values they hold.
   */
  public static boolean valuesEqual(Document source, Document target, ComparisonConfig config) {
    return documentsEqual(source, target, config);
  }

  public static boolean documentsEqual(Document source, Document target, ComparisonConfig config) {
    return mapsEqual(source, target, config);
  }

  private static boolean mapsEqual(Map<?, ?> source, Map<?, ?> target, ComparisonConfig config) {
    // With this flag set, a key present on one side only is accepted when its value there is null;
    // {a:1, b:null} then equals {a:1}, but without the flag it does not.
    boolean nullAsMissing = config != null && config.isTreatNullAsMissing();
    for (Map.Entry<?, ?> e : source.entrySet()) {
      if (!target.containsKey(e.getKey())) {
        if (!(nullAsMissing && e.getValue() == null)) {
          return false;
        }
      } else if (!equal(e.getValue(), target.get(e.getKey()), config)) {
        return false;
      }
    }
    // This pass only looks for keys the target has and the source lacks, because shared keys were
    // already compared in the first loop.
    for (Map.Entry<?, ?> e : target.entrySet()) {
      if (!source.containsKey(e.getKey()) && !(nullAsMissing && e.getValue() == null)) {
        return false;
      }
    }
    return true;
  }

  private static boolean equal(Object a, Object b, ComparisonConfig config) {
    // Checked before the config because arrays use identity in equals, so two arrays with the same
    // bytes would otherwise differ.
    if (a instanceof byte[] && b instanceof byte[]) {
      return Arrays.equals((byte[]) a, (byte[]) b);
    }
    if (config == null) {
      return Objects.equals(a, b);
    }
    if (isNumber(a) && isNumber(b)) {
      return numbersEqual(a, b, config);
    }
    if (a instanceof Map && b instanceof Map) {
      return mapsEqual((Map<?, ?>) a, (Map<?, ?>) b, config);
    }
    if (a instanceof List && b instanceof List) {
      List<?> la = (List<?>) a;
      List<?> lb = (List<?>) b;
      if (la.size() != lb.size()) {
        return false;
      }
      for (int i = 0; i < la.size(); i++) {
        if (!equal(la.get(i), lb.get(i), config)) {
          return false;
        }
      }
      return true;
    }
    return Objects.equals(a, b);
  }

  private static boolean isNumber(Object o) {
    return o instanceof Number || o instanceof Decimal128;
  }

  private static boolean numbersEqual(Object a, Object b, ComparisonConfig config) {
    // Unless the config allows mixing number types, an Integer 1 and a Long 1 differ here.
    if (a.getClass() != b.getClass() && !config.isNumbersEqual()) {
      return false;
    }
    boolean floating = a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float;
    if (floating && config.isCompareFloatsWithTolerance()) {
      double da = toBigDecimal(a).doubleValue();
      double db = toBigDecimal(b).doubleValue();
      // Both sides become doubles, so with mixed types allowed an Integer 3 and a Double 3.05
      // match under a tolerance of 0.1.
      return Math.abs(da - db) <= config.getFloatComparisonTolerance();
    }
    if (a.getClass() == b.getClass()) {
      return a.equals(b);
    }
    // Different classes meet through BigDecimal values; an Integer 1 and a Double 1.0 are equal
    // because compareTo ignores scale.
    return toBigDecimal(a).compareTo(toBigDecimal(b)) == 0;
  }

  private static BigDecimal toBigDecimal(Object o) {
    if (o instanceof Decimal128) {
      return ((Decimal128) o).bigDecimalValue();
    }
    if (o instanceof Double || o instanceof Float) {
      return new BigDecimal(((Number) o).doubleValue());
    }
    if (o instanceof BigDecimal) {
      return (BigDecimal) o;
    }
    return BigDecimal.valueOf(((Number) o).longValue());
  }
}
