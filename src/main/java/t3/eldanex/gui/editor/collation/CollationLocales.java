/*
 * Builds, once at class load, a read-only map from dropdown label to collation locale code, in the
 * order of CODES. Each label is the English display name followed by the code in parentheses.
 */
package t3.eldanex.gui.editor.collation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The locales a collation accepts, for the locale dropdown: label (language name and code) to code.
 */
public final class CollationLocales
{
	private static final String[] CODES = { "simple", "af", "sq", "am", "ar", "hy", "as", "az", "be", "bn", "bs",
			"bs_Cyrl", "bg", "my", "ca", "chr", "zh", "zh_Hant", "hr", "cs", "da", "nl", "dz", "en", "en_US",
			"en_US_POSIX", "eo", "et", "ee", "fo", "fil", "fi", "fr", "fr_CA", "gl", "ka", "de", "de_AT", "el", "gu",
			"ha", "haw", "he", "hi", "hu", "is", "ig", "smn", "id", "ga", "it", "ja", "kl", "kn", "kk", "km", "kok",
			"ko", "ky", "lo", "lv", "ln", "lt", "dsb", "lb", "mk", "ms", "ml", "mt", "mr", "mn", "ne", "se", "nb",
			"nn", "or", "om", "ps", "fa", "fa_AF", "pl", "pt", "pa", "ro", "ru", "sr", "sr_Latn", "si", "sk", "sl",
			"es", "sw", "sv", "ta", "te", "th", "bo", "to", "tr", "uk", "hsb", "ur", "ug", "vi", "wae", "cy", "yi",
			"yo", "zu" };

	public static final Map<String, Object> locales;

	static
	{
		Map<String, Object> map = new LinkedHashMap<>();
		for (String code : CODES)
		{
			// "simple" gets a fixed label. Other codes swap "_" for "-" to form a language tag, so
			// "en_US" becomes "English (United States) (en_US)".
			String name = "simple".equals(code) ? "Simple binary comparison"
					: Locale.forLanguageTag(code.replace('_', '-')).getDisplayName(Locale.ENGLISH);
			map.put(name + " (" + code + ")", code);
		}
		// LinkedHashMap keeps the CODES order for the dropdown, and the unmodifiable wrapper stops
		// callers from changing the shared map.
		locales = Collections.unmodifiableMap(map);
	}

	private CollationLocales()
	{
	}
}
