package t3.eldanex.gui.editor.collation;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The caseFirst values of a collation: which case sorts first at tertiary strength.
 */
public final class CaseFirstOptions
{
	private static final List<String> VALUES = Arrays.asList("upper", "lower", "off");

	private CaseFirstOptions()
	{
	}

	/**
	 * Label to value; "(not set)" maps to an empty string, which leaves the option out.
	 */
	public static Map<String, Object> getCaseFirstMapForDropdown()
	{
		// A LinkedHashMap keeps "(not set)" first, then the values in their listed order.
		Map<String, Object> options = new LinkedHashMap<>();
		options.put("(not set)", "");
		VALUES.forEach(value -> options.put(value, value));
		return options;
	}

	public static boolean hasCaseFirst(String caseFirst)
	{
		// Only the listed values count; the empty string of "(not set)" gives false.
		return VALUES.contains(caseFirst);
	}
}
