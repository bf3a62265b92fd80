/*
 * Wraps a BSON Decimal128 as a Java Number, built from ints, longs, doubles, BigDecimals or
 * strings and read back through toNumber. toNumber turns NaN and the infinities into the matching
 * Double and finite values into BigDecimal. compareNumbers orders these mixed results so that NaN
 * sorts last and the infinities sit at the ends. equals and hashCode compare the stored Decimal128
 * exactly, while compareValue and numericEquals ignore scale, so 1.0 and 1.00 compare as 0 yet are
 * not equal.
 */
package app.utils;

import com.google.common.base.Preconditions;

import java.math.BigDecimal;

import org.bson.types.Decimal128;

/**
 * A number backed by a BSON {@link Decimal128}.
 */
public final class Decimal128Number extends Number implements Comparable {
  private final Decimal128 decimal;

  public Decimal128Number(final Decimal128 decimal) {
    Preconditions.checkNotNull(decimal);

    this.decimal = decimal;
  }

  public Decimal128Number(final Number value) {
    Preconditions.checkNotNull(value);

    // The type that normalize returns picks the branch; any result other than Integer, Long,
    // Double or Decimal128Number becomes zero.
    Number scalar = NumberUtils.normalize(value);

    if (scalar instanceof Integer) {
      this.decimal = new Decimal128((Integer) scalar);
    } else if (scalar instanceof Long) {
      this.decimal = new Decimal128((Long) scalar);
    } else if (scalar instanceof Double) {
      // Parsing Double.toString keeps the shortest decimal form, e.g. 0.1 becomes exactly 0.1
      // rather than its binary expansion.
      this.decimal = Decimal128.parse(scalar.toString());
    } else if (scalar instanceof Decimal128Number) {
      this.decimal = ((Decimal128Number) scalar).decimal;
    } else {
      this.decimal = new Decimal128(0L);
    }

  }

  public Decimal128Number(final Integer value) {
    Preconditions.checkNotNull(value);

    this.decimal = new Decimal128(value);
  }

  public Decimal128Number(final Long value) {
    Preconditions.checkNotNull(value);

    this.decimal = new Decimal128(value);
  }

  public Decimal128Number(final Double value) {
    Preconditions.checkNotNull(value);

    this.decimal = Decimal128.parse(value.toString());
  }

  public Decimal128Number(final BigDecimal bigDecimal) {
    Preconditions.checkNotNull(bigDecimal);

    this.decimal = new Decimal128(bigDecimal);
  }

  public Number toNumber() {
    try {
      if (decimal.isNaN()) {
        return Double.NaN;
      }

      if (decimal.isInfinite()) {
        return decimal.isNegative() ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
      }

      return decimal.bigDecimalValue();
    } catch (Exception e) {
      // Any failure, such as bigDecimalValue rejecting negative zero, yields -0.0, a finite Double
      // that compareNumbers treats as zero.
      return -0.0;
    }
  }

  @Override
  public int intValue() {
    // Narrowing goes through BigDecimal or Double, so a fractional value truncates; e.g. 2.7 gives
    // 2.
    return toNumber().intValue();
  }

  @Override
  public long longValue() {
    return toNumber().longValue();
  }

  @Override
  public float floatValue() {
    return toNumber().floatValue();
  }

  @Override
  public double doubleValue() {
    return toNumber().doubleValue();
  }

  public Decimal128 getDecimal128() {
    return decimal;
  }

  public static Decimal128Number parse(final String value) {
    return new Decimal128Number(Decimal128.parse(value));
  }

  public boolean numericEquals(final Number value) {
    try {
      // Building from value can throw, for example on null, and any such failure is reported as
      // not equal.
      return compareValue(new Decimal128Number(value)) == 0;
    } catch (Exception e) {
      return false;
    }
  }

  @Override
  public String toString() {
    return "Decimal128Number(" + decimal.toString() + ")";
  }

  public int compareValue(Decimal128Number number) {
    return compareNumbers(this.toNumber(), number.toNumber());
  }

  /**
   * Pairs of a Double and a BigDecimal are always compared with the BigDecimal first, so the
   * branches below only need that order.
   */
  private static int compareNumbers(Number num0, Number num1) {
    if (num0 instanceof Double) {
      if (num1 instanceof Double) {
        return Double.compare((Double) num0, (Double) num1);
      }

      // Compare with the operands swapped
      return -compareNumbers(num1, num0);
    }

    BigDecimal dec0 = (BigDecimal) num0;
    if (num1 instanceof Double) {
      double dbl1 = (Double) num1;
      if (Double.isNaN(dbl1)) {
        // NaN sorts after every decimal
        return Double.compare(0, Double.NaN);
      } else if (Double.isInfinite(dbl1)) {
        // Negative infinity sorts before every decimal and positive infinity after every decimal.
        if (dbl1 < 0) {
          return 1;
        }

        return -1;
      }

      // A finite double here is the -0.0 fallback of toNumber
      return dec0.compareTo(BigDecimal.ZERO);
    }

    BigDecimal dec1 = (BigDecimal) num1;
    // Scale does not affect the result, so 2.50 and 2.5 compare as 0.
    return dec0.stripTrailingZeros().compareTo(dec1.stripTrailingZeros());
  }

  public Decimal128Number negate() {
    // bigDecimalValue throws ArithmeticException for NaN, infinities and negative zero, and
    // nothing catches it here, unlike in toNumber.
    return new Decimal128Number(decimal.bigDecimalValue().negate());
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final Decimal128Number that = (Decimal128Number) o;

    // Exact representation comparison: 1.0 and 1.00 are unequal here even though compareTo returns
    // 0 for them.
    return decimal.equals(that.decimal);
  }

  @Override
  public int hashCode() {
    return decimal.hashCode();
  }

  @Override
  public int compareTo(final Object other) {
    // An argument that is not a Decimal128Number throws ClassCastException.
    return compareValue((Decimal128Number) other);
  }
}
