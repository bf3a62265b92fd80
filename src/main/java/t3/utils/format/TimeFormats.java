package t3.utils.format;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

/**
 * The date and time formats of the user's locale.
 */
public final class TimeFormats {
	private TimeFormats() {
	}

	/**
	 * A new formatter on each call. MEDIUM style can format a LocalDateTime, which has no zone.
	 */
	public static DateTimeFormatter getDateTimeFormat() {
		return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM);
	}
}
