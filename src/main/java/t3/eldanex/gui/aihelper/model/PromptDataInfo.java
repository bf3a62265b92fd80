package t3.eldanex.gui.aihelper.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The field hints scanned from one collection, each of which the user can leave out of the prompt.
 */
public class PromptDataInfo {
	private final PromptDataKey key;
	private final List<ColumnHint> fields;

	public PromptDataInfo(PromptDataKey key, List<ColumnHint> fields) {
		this.key = key;
		// The list is kept as given, and mergeInto changes the enabled flags in it.
		this.fields = fields;
	}

	public PromptDataKey getKey() {
		return key;
	}

	public List<ColumnHint> getFields() {
		return fields;
	}

	/**
	 * The hints whose enabled state is the one given.
	 */
	public List<ColumnHint> isEnabled(boolean enabled) {
		return fields.stream().filter(f -> f.isEnabled() == enabled).collect(Collectors.toList());
	}

	public PromptDataInfo copy() {
		// Copies every hint, so the copy's choices can change on their own. The key is shared: a
		// record whose components are UUID and String.
		return new PromptDataInfo(key, fields.stream().map(ColumnHint::copy).collect(Collectors.toList()));
	}

	public Map toMap() {
		Map map = new HashMap();
		map.put("key", key.toMap());
		map.put("fields", fields.stream().map(ColumnHint::toMap).collect(Collectors.toList()));
		return map;
	}

	public static PromptDataInfo fromMap(Map map) {
		// A map without "fields" throws NullPointerException.
		List<ColumnHint> fields = ((List<Map>) map.get("fields")).stream().map(ColumnHint::fromMap).collect(Collectors.toList());
		return new PromptDataInfo(PromptDataKey.fromMap((Map) map.get("key")), fields);
	}
}
