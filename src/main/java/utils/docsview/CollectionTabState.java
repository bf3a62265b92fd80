package utils.docsview;

import java.util.Map;

import t3.utils.session.SessionRestorer;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;

/**
 * The saved state of a collection tab: its connection, database, collection and query, and the state of its AI helper
 * when that is open.
 */
public class CollectionTabState extends SettingsMap {

	public CollectionTabState() {
	}

	/**
	 * Restores a tab from a saved settings map.
	 */
	public CollectionTabState(Map<?, ?> source) {
		super(source);
	}

	@Override
	public String getType() {
		// This string is the type name this tab's saved state is stored under.
		return "CollectionTab";
	}

	@Override
	public SessionRestorer createTab(TabContext context) {
		// Each call builds a new view that reads its connection, database, collection and query
		// from this state.
		return new CollectionResultsView(this, context);
	}
}
