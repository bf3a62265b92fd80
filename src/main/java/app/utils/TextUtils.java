package app.utils;

import java.util.Map;

/**
 * Plain text from values, for tooltips and details.
 */
public final class TextUtils {

	private TextUtils() {
	}

	/**
	 * One "key: value" line per entry, in the map's order; null gives "".
	 */
	public static String format(Map<String, Object> values) {
		StringBuilder text = new StringBuilder();
		if (values != null) {
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				// StringBuilder writes a null key or value as "null"; every line, the last one
				// too, ends in a newline.
				text.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
			}
		}
		return text.toString();
	}
}
