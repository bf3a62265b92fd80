package t3.utils.session;

import java.util.LinkedHashMap;
import java.util.Map;

import app.utils.ValueMap;

/**
 * The saved state of a window: its own values plus the window's properties (bounds, maximized, ...) kept in it
 * under "properties".
 */
public abstract class WindowState extends SettingsMap {

	public WindowState() {
	}

	public WindowState(Map<?, ?> source) {
		super(source);
	}

	/**
	 * The window's properties, a view whose changes go into this state.
	 */
	public ValueMap getProperties() {
		Object properties = get("properties");
		// A missing entry, or one that is not a map, is replaced by an empty map stored under
		// "properties"; a non-map value there is lost.
		if (!(properties instanceof Map)) {
			properties = new LinkedHashMap<String, Object>();
			put("properties", properties);
		}
		return new ValueMap((Map<?, ?>) properties);
	}
}
