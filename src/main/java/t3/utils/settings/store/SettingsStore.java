package t3.utils.settings.store;

import java.util.function.Function;

import t3.utils.settings.AppSettings;
import t3.utils.settings.PropertyStore;

/**
 * A named section of the application settings, holding strings, booleans and numbers; keys without a saved value
 * answer the default source's value.
 */
public class SettingsStore {

	private final SettingsSource defaults;
	private final String name;

	public SettingsStore(String name) {
		// With no defaults, keys that have no saved value give null.
		this(key -> null, name);
	}

	public SettingsStore(SettingsSource defaults, String name) {
		this.defaults = defaults;
		this.name = name;
	}

	private PropertyStore section() {
		// Keys are prefixed with the section name, so name "grid" with key "width" is stored as
		// "grid.width".
		return AppSettings.getInstance().getStore().getSection(name);
	}

	public void put(String key, Object value) {
		PropertyStore section = section();
		if (value == null) {
			section.remove(key);
		}
		else {
			section.setString(key, value.toString());
		}
		// Every put writes the whole settings file at once.
		section.save();
	}

	/**
	 * @return the saved or default value as the type, or null when there is neither
	 */
	public <T> T get(String key, Class<T> type) {
		String saved = section().getString(key, null);
		if (saved == null) {
			// The default is cast as it is; a default of another type throws ClassCastException.
			return type.cast(defaults.get(key));
		}
		if (type == Boolean.class) {
			return type.cast(Boolean.valueOf(saved));
		}
		if (type == Integer.class) {
			// The saved text is not trimmed, and a non-number throws NumberFormatException, unlike
			// PropertyStore.getInt.
			return type.cast(Integer.valueOf(saved));
		}
		// Any other type gets the saved string, so it must be String or a supertype of it, or the
		// cast throws.
		return type.cast(saved);
	}

	public <T> T getOrDefault(String key, Class<T> type, Function<String, T> fallback) {
		T value = get(key, type);
		return value != null ? value : fallback.apply(key);
	}
}
