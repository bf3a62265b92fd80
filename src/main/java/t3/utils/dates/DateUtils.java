package t3.utils.dates;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/**
 * Time-of-day text helpers.
 */
public final class DateUtils {
	/**
	 * HH is 24-hour, so 5:30 pm prints as "17:30".
	 */
	public static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm");

	private DateUtils() {
	}

	/** Parses a time of day such as "10:15" or "10:15:30"; returns null for other text. */
	public static LocalTime parseTime(String text) {
		try {
			// A null text throws in trim and also gives null; a one-digit hour such as "9:15"
			// fails to parse.
			return LocalTime.parse(text.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}
}
