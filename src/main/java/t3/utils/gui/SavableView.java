package t3.utils.gui;

import t3.utils.session.SettingsMap;

/**
 * A view whose state is saved with the tab that holds it.
 */
public interface SavableView {

	/**
	 * Whether the view may close now; with force it is closing anyway.
	 */
	boolean canClose(boolean force);

	/**
	 * The state to keep for the view when its tab is saved.
	 */
	SettingsMap createSettings();
}
