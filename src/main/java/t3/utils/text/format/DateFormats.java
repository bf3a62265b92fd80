package t3.utils.text.format;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Date;

/**
 * Date formats used to show times to the user, in the local time zone.
 */
public enum DateFormats {
	TIMESTAMP("yyyy-MM-dd HH:mm:ss.SSS");

	private final DateTimeFormatter formatter;

	DateFormats(String pattern) {
		this.formatter = DateTimeFormatter.ofPattern(pattern).withZone(ZoneId.systemDefault());
	}

	/**
	 * Formats a Date, Instant or other temporal value; anything else is shown as its text.
	 */
	public String format(Object value) {
		if (value instanceof Date) {
			return formatter.format(((Date) value).toInstant());
		}
		if (value instanceof TemporalAccessor) {
			return formatter.format((TemporalAccessor) value);
		}
		if (value instanceof Number) {
			return formatter.format(Instant.ofEpochMilli(((Number) value).longValue()));
		}
		return String.valueOf(value);
	}
}
