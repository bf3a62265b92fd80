package t3.utils.settings.store.observable;

import java.beans.PropertyChangeSupport;

/**
 * Settings whose changes are announced to property change listeners.
 */
public interface ObservableSettings {

	PropertyChangeSupport getPropertyChangeSupport();

	default void firePropertyChange(String key, Object oldValue, Object newValue) {
		// PropertyChangeSupport fires nothing when the old and new values are equal and not null.
		getPropertyChangeSupport().firePropertyChange(key, oldValue, newValue);
	}
}
