package t3.utils.gui;

import t3.utils.session.SessionRestorer;
import t3.utils.session.SettingsMap;

/**
 * What a tab's content offers the dock: closing on request and the descriptor its session entry is made of
 * (which is the state the session saves).
 */
public interface TabContent extends SessionRestorer {

	boolean close(boolean force);

	SettingsMap getDescriptor();

	/**
	 * The saved state is the descriptor itself.
	 */
	@Override
	default SettingsMap getState() {
		return getDescriptor();
	}
}
