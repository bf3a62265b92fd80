package t3.utils.session;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.utils.AppFeature;

/**
 * The saved state of a tab or component: named values plus the type name that tells which class restores it
 * (see {@link SettingsRegistry}). Subclasses name their type and build the restored object from the state.
 */
public abstract class SettingsMap {

	public static final String TYPE_KEY = "type";
	public static final String VERSION_KEY = "version";

	private final Map<String, Object> values = new LinkedHashMap<>();
	private Integer savedVersion;

	public SettingsMap() {
	}

	/**
	 * A state with the values of a saved map (its type and version entries are not values; the version it was
	 * saved in stays its {@link #getVersion()}).
	 */
	public SettingsMap(Map<?, ?> source) {
		Object version = source.get(VERSION_KEY);
		// A version read back as 2.0 becomes 2; a missing or non-number version leaves getVersion
		// at getStateVersion().
		savedVersion = version instanceof Number ? ((Number) version).intValue() : null;
		source.forEach((key, value) -> {
			// Type and version are dropped here because toMap writes them fresh from getType() and
			// getVersion().
			if (!TYPE_KEY.equals(key) && !VERSION_KEY.equals(key)) {
				values.put(String.valueOf(key), value);
			}
		});
	}

	/**
	 * The name under which this kind of state is saved and found again.
	 */
	public abstract String getType();

	/**
	 * The format version of the state: the one it was saved in when it was read from a saved map, else the
	 * current one.
	 */
	public int getVersion() {
		// A state saved in version 1 and read back reports 1 even if getStateVersion() now returns
		// 2, so subclasses can tell old formats apart.
		return savedVersion != null ? savedVersion : getStateVersion();
	}

	public int getStateVersion() {
		return 1;
	}

	public int getPriority() {
		return getOrder();
	}

	public int getOrder() {
		return getTabIndex();
	}

	public int getTabIndex() {
		return 0;
	}

	/**
	 * The feature the restored object needs, or null; without it the state is not restored.
	 */
	public AppFeature getAppFeature() {
		return null;
	}

	/**
	 * Builds the object this state restores; null when it restores none. Subclasses override this or one of the
	 * methods it passes on to.
	 */
	public SessionRestorer createTab(TabContext context) {
		return newTab(context);
	}

	public SessionRestorer newTab(TabContext context) {
		return createRestorer(context);
	}

	public SessionRestorer createRestorer(TabContext context) {
		return getRestorer(context);
	}

	public SessionRestorer getRestorer(TabContext context) {
		return createView(context);
	}

	public SessionRestorer createView(TabContext context) {
		return createBar(context);
	}

	public SessionRestorer createBar(TabContext context) {
		// Every step of the createTab chain passes on, so a subclass that overrides none restores
		// nothing.
		return null;
	}

	public Object put(String key, Object value) {
		return values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}

	/**
	 * The state as plain maps and lists (nested states included), with its type and version, ready to be saved.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put(TYPE_KEY, getType());
		map.put(VERSION_KEY, getVersion());
		// Values follow type and version, so a value put under "type" or "version" replaces them
		// in the saved map.
		values.forEach((key, value) -> map.put(key, plain(value)));
		return map;
	}

	/**
	 * Nested states become maps carrying their own type, so fromMap can rebuild them; map keys are
	 * kept as they are and any collection becomes a list.
	 */
	private static Object plain(Object value) {
		if (value instanceof SettingsMap) {
			return ((SettingsMap) value).toMap();
		}
		if (value instanceof Map) {
			Map<Object, Object> map = new LinkedHashMap<>();
			((Map<?, ?>) value).forEach((k, v) -> map.put(k, plain(v)));
			return map;
		}
		if (value instanceof Collection) {
			List<Object> list = new ArrayList<>();
			((Collection<?>) value).forEach(v -> list.add(plain(v)));
			return list;
		}
		return value;
	}

	@Override
	public String toString() {
		return toMap().toString();
	}
}
