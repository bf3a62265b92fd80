package t3.utils.parsing;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;

/**
 * Reads a date typed by the user: an ISO instant, an ISO date-time with or without offset, or a
 * plain ISO date (local time zone).
 */
public final class DateParser {

	private DateParser() {
	}

	/**
	 * Returns null when the text is not a date in one of the accepted forms.
	 */
	public static Instant parseInstant(String text) {
		if (text == null) {
			return null;
		}
		String s = text.trim();
		try {
			return OffsetDateTime.parse(s).toInstant();
		} catch (DateTimeParseException e) {
			// try the next form
		}
		try {
			return LocalDateTime.parse(s).atZone(ZoneId.systemDefault()).toInstant();
		} catch (DateTimeParseException e) {
			// try the next form
		}
		try {
			return LocalDate.parse(s).atStartOfDay(ZoneId.systemDefault()).toInstant();
		} catch (DateTimeParseException e) {
			return null;
		}
	}
}
