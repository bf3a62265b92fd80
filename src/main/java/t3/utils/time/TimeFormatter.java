package t3.utils.time;

import java.time.Instant;
import java.time.format.DateTimeFormatter;

import t3.utils.settings.AppSettings;

/**
 * Shows an instant as a date and time in the time zone of the settings, e.g. "2024-05-01 14:03:07".
 */
public final class TimeFormatter {

	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private TimeFormatter() {
	}

	public static String format(Instant instant) {
		return FORMAT.withZone(ZoneHelper.toZoneId(AppSettings.getInstance().getTimeZone())).format(instant);
	}
}
