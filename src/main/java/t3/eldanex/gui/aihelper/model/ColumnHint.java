package t3.eldanex.gui.aihelper.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A field path of a collection with the type seen most in it; the user can leave it out of the prompt.
 */
public class ColumnHint {
	private final String path;
	private final String type;
	/**
	 * New hints go into the prompt until the user leaves them out.
	 */
	private boolean enabled = true;

	public ColumnHint(String path, String type) {
		this.path = path;
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public String getType() {
		return type;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * The enabled state is copied too, so editing the copy leaves the original as it was.
	 */
	public ColumnHint copy() {
		ColumnHint copy = new ColumnHint(path, type);
		copy.enabled = enabled;
		return copy;
	}

	/**
	 * The keys must match those read by fromMap.
	 */
	public Map toMap() {
		Map map = new HashMap();
		map.put("path", path);
		map.put("type", type);
		map.put("enabled", enabled);
		return map;
	}

	public static ColumnHint fromMap(Map map) {
		ColumnHint hint = new ColumnHint((String) map.get("path"), (String) map.get("type"));
		// A missing "enabled" reads as true; only an explicit false leaves the hint out.
		hint.enabled = !Boolean.FALSE.equals(map.get("enabled"));
		return hint;
	}
}
