package t3.utils.settings;

/**
 * Whether a results view colours values by their type.
 */
public class TypeColorSettings {

	private final PropertyStore store;
	private final String key;
	private final boolean defaultEnabled;

	public TypeColorSettings(PropertyStore store, String key, boolean defaultEnabled) {
		this.store = store;
		this.key = key;
		this.defaultEnabled = defaultEnabled;
	}

	public boolean isEnabled() {
		// Read on each call, so later changes show at once; any saved value other than true reads
		// as false.
		return store.getBoolean(key, defaultEnabled);
	}
}
