package eldanex.gui;

import t3.utils.session.SessionRestorer;
import t3.utils.session.SettingsMap;

/**
 * A tab whose current settings can be read, e.g. to save or duplicate it; they are its state in the session.
 */
public interface TabListener extends SessionRestorer {

	SettingsMap getSettings();

	/**
	 * A tab's saved session state is exactly what getSettings returns.
	 */
	@Override
	default SettingsMap saveState() {
		return getSettings();
	}
}
