package app.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * Small helpers for the text of scripts and queries.
 */
public final class ScriptText {

	private ScriptText() {
	}

	public static boolean isBlank(String text) {
		return StringUtils.isBlank(text);
	}

	/**
	 * The value of a parsed literal as plain text (null stays null).
	 */
	public static String unwrap(Object value) {
		// Uses toString, so a literal that is not a string gives its text form.
		return value == null ? null : value.toString();
	}

	/**
	 * The script text itself, trimmed, as the fallback rendering of a script.
	 */
	public static String asText(String script) {
		// Null gives an empty string, never null.
		return script == null ? "" : script.trim();
	}
}
