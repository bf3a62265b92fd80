package t3.utils.settings.store;

/**
 * Default values of a settings store, by key.
 */
public interface SettingsSource {

	/**
	 * @return the default value, or null when there is none
	 */
	Object get(String key);
}
