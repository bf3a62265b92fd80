package t3.eldanex.gui.editor.collation;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The alternate values of a collation: whether whitespace and punctuation count as base characters.
 */
public final class AlternateOptions
{
	/**
	 * Only these two values are valid; the empty string of "(not set)" is not one of them.
	 */
	private static final List<String> VALUES = Arrays.asList("non-ignorable", "shifted");

	private AlternateOptions()
	{
	}

	/**
	 * Label to value; "(not set)" maps to an empty string, which leaves the option out.
	 */
	public static Map<String, Object> getAlternateMapForDropdown()
	{
		// A LinkedHashMap keeps the dropdown order, with "(not set)" first and then the values as
		// listed.
		Map<String, Object> options = new LinkedHashMap<>();
		options.put("(not set)", "");
		VALUES.forEach(value -> options.put(value, value));
		return options;
	}

	public static boolean hasAlternate(String alternate)
	{
		return VALUES.contains(alternate);
	}
}
