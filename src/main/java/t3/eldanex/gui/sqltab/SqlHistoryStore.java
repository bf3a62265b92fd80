package t3.eldanex.gui.sqltab;

import t3.eldanex.gui.store.QueryStore;

/**
 * The history of the SQL queries run in SQL tabs, kept in the SQL query store's history folder.
 */
public final class SqlHistoryStore {

	private static final SqlHistoryStore INSTANCE = new SqlHistoryStore();

	private SqlHistoryStore() {
	}

	public static SqlHistoryStore getInstance() {
		return INSTANCE;
	}

	public void add(SavedQuery query) {
		// The store overwrites the query's folder and timestamp, so the history order follows the
		// run time.
		QueryStore.SQL.addHistory(query);
	}
}
