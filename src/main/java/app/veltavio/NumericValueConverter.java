/*
 * Turns values into numbers. Dates become epoch milliseconds, integers and longs become doubles,
 * booleans become 1 or 0, and strings are parsed as doubles.
 */
package app.veltavio;

import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Same as {@link ValueConverter} but all types are converted as numerical values
 */
class NumericValueConverter extends ValueConverter {

	@Override
	public Object convertDate(Date d) {
		// A null date gives 0L.
		return (d != null) ? d.getTime() : 0L;
	}

	@Override
	public Object convertInteger(Integer i) {
		return i.doubleValue();
	}

	@Override
	public Object convertLong(Long l) {
		return l.doubleValue();
	}

	@Override
	public Object convertBoolean(Boolean b) {
		// Null and false both give the integer 0, not a double.
		return (b != null && b) ? 1 : 0;
	}

	@Override
	public Object convertDouble(Double d) {
		return d;
	}

	@Override
	public Object convertString(String value) {
		if (Strings.isNullOrEmpty(value)) {
			// Null or "" gives integer 0.
			return 0;
		}

		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			// An unparsable string such as "abc" falls back to the base conversion.
			return super.convertString(value);
		}
	}

	@Override
	public Object convertDecimal(final BigDecimal d) {
		return d.doubleValue();
	}
}
