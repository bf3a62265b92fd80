/*
 * Formats a Duration as milliseconds when it is under one second; otherwise it uses whole seconds,
 * with minutes and hours added only when needed.
 */
package t3.utils.format;

import java.time.Duration;

/**
 * Short human-readable durations, for example "350 ms", "12 s" or "1 h 2 min 3 s".
 */
public final class DurationFormats {
	private DurationFormats() {
	}

	public static String format(Duration duration) {
		long millis = duration.toMillis();
		if (millis < 1000) {
			return millis + " ms";
		}
		// Fractions of a second are dropped from here on. For example, 3723 s gives 1 h, 123 s
		// left over, so "1 h 2 min 3 s".
		long seconds = duration.getSeconds();
		long hours = seconds / 3600;
		long minutes = (seconds % 3600) / 60;
		long rest = seconds % 60;
		StringBuilder sb = new StringBuilder();
		if (hours > 0) {
			sb.append(hours).append(" h ");
		}
		// Minutes are shown whenever hours are, even at zero, so 3605 s gives "1 h 0 min 5 s".
		if (hours > 0 || minutes > 0) {
			sb.append(minutes).append(" min ");
		}
		return sb.append(rest).append(" s").toString();
	}
}
