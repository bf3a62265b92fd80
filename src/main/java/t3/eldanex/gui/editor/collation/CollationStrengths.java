package t3.eldanex.gui.editor.collation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The comparison levels of a collation (strength 1 to 5), as the collation dropdown offers them.
 */
public final class CollationStrengths
{
	private CollationStrengths()
	{
	}

	/**
	 * Label to value; "(not set)" maps to an empty string, which leaves the strength out.
	 */
	public static Map<String, Object> getStrengthMapForDropDownOptions()
	{
		// The strengths are Integers but "(not set)" is a String, so the values are typed Object.
		Map<String, Object> strengths = new LinkedHashMap<>();
		strengths.put("(not set)", "");
		strengths.put("1 (primary)", 1);
		strengths.put("2 (secondary)", 2);
		strengths.put("3 (tertiary)", 3);
		strengths.put("4 (quaternary)", 4);
		strengths.put("5 (identical)", 5);
		return strengths;
	}

	public static boolean hasStrength(int strength)
	{
		// The same range as the dropdown's values, 1 to 5 inclusive.
		return strength >= 1 && strength <= 5;
	}
}
