package eldanex.gui;

import t3.utils.session.SettingsMap;

/**
 * A tab whose current settings can be read, e.g. to save or duplicate it.
 */
public interface TabListener {

	SettingsMap getSettings();
}
