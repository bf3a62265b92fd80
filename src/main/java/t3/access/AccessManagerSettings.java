package t3.access;

import java.beans.PropertyChangeSupport;

import t3.utils.settings.store.SettingsSource;
import t3.utils.settings.store.SettingsStore;
import t3.utils.settings.store.observable.ObservableSettings;

/**
 * Settings for Access Manager provider.
 * Listeners are notified of changes via the ObservableSettings interface.
 */
public class AccessManagerSettings implements ObservableSettings {

    /**
     * Store name under which these settings persist; changing it detaches previously saved values.
     */
    static final String settingsName = "accessManagerSettings";

    public static final String ENDPOINT_KEY = "accessManagerEndpoint";
    public static final String ENABLED_KEY = "accessManagerEnabled";

    private final SettingsStore store;
    private static volatile AccessManagerSettings instance;
    private static final Object LOCK = new Object();

    // Observable support
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    @Override
    public PropertyChangeSupport getPropertyChangeSupport() {
        return changeSupport;
    }

    private AccessManagerSettings() {
        this.store = new SettingsStore(settingsName);
    }

    private AccessManagerSettings(SettingsSource defaultSettings) {
        this.store = new SettingsStore(defaultSettings, settingsName);
    }

    /**
     * Double-checked locking needs the volatile field, so no thread sees a half-built instance.
     */
    public static AccessManagerSettings getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new AccessManagerSettings();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the singleton with one backed by the given defaults.
     *
     * @param defaults The default settings source.
     */
    public static void initialize(SettingsSource defaults) {
        synchronized (LOCK) {
            instance = new AccessManagerSettings(defaults);
        }
    }

    public void setEndpoint(String endpoint) {
        // Capture old value before setting new one
        String oldValue = getEndpoint();
        this.store.put(ENDPOINT_KEY, endpoint);

        // Notify listeners of the change
        firePropertyChange(ENDPOINT_KEY, oldValue, endpoint);
    }

    public String getEndpoint() {
        return this.store.get(ENDPOINT_KEY, String.class);
    }

    public void setEnabled(boolean enabled) {
        // Capture the current flag before storing the new one
        boolean oldValue = isEnabled();
        this.store.put(ENABLED_KEY, enabled);

        // Notify listeners under the enabled key
        firePropertyChange(ENABLED_KEY, oldValue, enabled);
    }

    public boolean isEnabled() {
        // An unset flag counts as disabled.
        return this.store.getOrDefault(ENABLED_KEY, Boolean.class, (set) -> false);
    }

}
