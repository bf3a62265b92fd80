package app.utils;

/**
 * Wording of counts and short texts for status lines and dialogs.
 */
public final class TextHelper {

	private TextHelper() {
	}

	/**
	 * The count with its noun, e.g. "1 document" or "3 documents".
	 */
	public static String countOf(int count, String noun) {
		return count + " " + pluralize(noun, count);
	}

	public static String pluralize(String noun, int count) {
		return NumberFormatter.pluralize(noun, count);
	}

	/**
	 * Only a count of exactly 1 is singular, so 0 and negative counts add an "s".
	 */
	public static String pluralWord(String noun, long count) {
		return count == 1 ? noun : noun + "s";
	}

	public static String truncate(String text, int maxLength) {
		return NumberFormatter.truncate(text, maxLength);
	}
}
