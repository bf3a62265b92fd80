package t3.utils.settings;

import java.util.Collection;

/**
 * Told when settings change, with the keys of the settings that changed.
 */
@FunctionalInterface
public interface SettingsListener {

	/**
	 * The listener is a functional interface, so a lambda that takes the changed keys can serve as
	 * one.
	 */
	void settingsChanged(Collection<String> changedKeys);
}
