package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of the masking table: what is masked, and whether the masking is switched on. As a masking unit it
 * also has a name, the collection it masks and its rule set, and is stored as a map.
 */
public class MaskedItem {
	private final MaskingDescriptor descriptor;
	private final boolean enabled;
	private String name;
	private String description;
	private MaskingTarget target;
	private MaskingRuleSet ruleSet;

	public MaskedItem(final MaskingDescriptor descriptor, final boolean enabled) {
		this.descriptor = descriptor;
		this.enabled = enabled;
	}

	/**
	 * A switched-on unit without target or rule set.
	 */
	public static MaskedItem create(final MaskingConfig config, final String name, final String description) {
		// The descriptor shows the description, not the name.
		final MaskedItem item = new MaskedItem(new MaskingDescriptor(description), true);
		item.name = name;
		item.description = description;
		return item;
	}

	public MaskingDescriptor getDescriptor() {
		return descriptor;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setTarget(final MaskingTarget target) {
		this.target = target;
	}

	public MaskingRuleSet getRuleSet() {
		return ruleSet;
	}

	/**
	 * An unset target or rule set is written as a null entry, so the map always has the same five
	 * keys.
	 */
	public Map toMap() {
		final Map map = new HashMap();
		map.put("name", name);
		map.put("description", description);
		map.put("enabled", enabled);
		map.put("target", target == null ? null : target.toMap());
		map.put("ruleSet", ruleSet == null ? null : ruleSet.toMap());
		return map;
	}

	public static MaskedItem fromMap(final MaskingConfig config, final Map map) {
		final String description = (String) map.get("description");
		// The enabled entry is unboxed, so a map without it throws a NullPointerException.
		final MaskedItem item = new MaskedItem(new MaskingDescriptor(description), (Boolean) map.get("enabled"));
		item.name = (String) map.get("name");
		item.description = description;
		// Null entries leave target and rule set unset, matching what toMap writes for them.
		if (map.get("target") != null) {
			item.target = MaskingTarget.fromMap((Map) map.get("target"));
		}
		if (map.get("ruleSet") != null) {
			item.ruleSet = MaskingRuleSet.fromMap((Map) map.get("ruleSet"));
		}
		return item;
	}
}
