package t3.eldanex.gui.editor.collation;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The maxVariable values of a collation: which characters are ignorable when alternate is shifted.
 */
public final class MaxVariableOptions
{
	private static final List<String> VALUES = Arrays.asList("punct", "space");

	private MaxVariableOptions()
	{
	}

	/**
	 * Label to value; "(not set)" maps to an empty string, which leaves the option out.
	 */
	public static Map<String, Object> getMaxVariableMapForDropDown()
	{
		// A LinkedHashMap keeps "(not set)" first, then the values in their listed order.
		Map<String, Object> options = new LinkedHashMap<>();
		options.put("(not set)", "");
		VALUES.forEach(value -> options.put(value, value));
		return options;
	}

	public static boolean hasMaxVariable(String maxVariable)
	{
		// Only "punct" and "space" count; the empty string of "(not set)" gives false.
		return VALUES.contains(maxVariable);
	}
}
