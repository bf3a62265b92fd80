package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.HashMap;
import java.util.Map;

/**
 * The masking rules of a unit: for each masked field path, the rule applied to it.
 */
public class MaskingRuleSet {
	private final Map<String, String> rules;

	MaskingRuleSet(final Map<String, String> rules) {
		this.rules = rules;
	}

	public int getFieldCount() {
		return rules.size();
	}

	Map toMap() {
		// A copy, so changing the returned map leaves the rules unchanged.
		return new HashMap(rules);
	}

	static MaskingRuleSet fromMap(final Map map) {
		// Copied as well, so fromMap of a toMap result holds equal rules.
		return new MaskingRuleSet(new HashMap<String, String>(map));
	}
}
