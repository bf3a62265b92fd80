package t3.eldanex.gui.sqltab;

import t3.utils.session.SessionRestorer;
import t3.utils.session.TabContext;
import t3.utils.tabstate.TabSettings;

/**
 * The saved state of an SQL query tab; the tab's (settings, context) constructor restores it at the next start.
 */
public class SqlTabSettings extends TabSettings {

	@Override
	public String getType() {
		// The fully qualified class name names this kind of tab.
		return SqlTabSettings.class.getName();
	}

	@Override
	public SessionRestorer createTab(TabContext context) {
		// Builds a SqlQueryTab from these settings and the given context.
		return SessionRestorer.restore(SqlQueryTab.class, this, context);
	}
}
