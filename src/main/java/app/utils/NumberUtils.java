package app.utils;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.bson.types.Decimal128;

/**
 * Brings numbers of any type to the few a document holds: Integer, Long, Double or Decimal128Number.
 */
public final class NumberUtils {

  private NumberUtils() {
  }

  /**
   * Null and the types a document already holds (Integer, Long, Double) come back unchanged.
   */
  public static Number normalize(Number value) {
    if (value instanceof Byte || value instanceof Short) {
      return value.intValue();
    }
    // Going through the text keeps the digits shown: 0.1f becomes 0.1, not 0.10000000149011612.
    if (value instanceof Float) {
      return Double.valueOf(value.toString());
    }
    if (value instanceof BigInteger) {
      return new Decimal128Number(new BigDecimal((BigInteger) value));
    }
    if (value instanceof BigDecimal) {
      return new Decimal128Number((BigDecimal) value);
    }
    if (value instanceof Decimal128) {
      return new Decimal128Number((Decimal128) value);
    }
    return value;
  }
}
