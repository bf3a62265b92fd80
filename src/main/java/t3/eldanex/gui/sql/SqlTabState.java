package t3.eldanex.gui.sql;

import t3.resources.ItemKind;

/**
 * What the SQL query tab runs: saved queries of this kind open in it.
 */
public final class SqlTabState {

	/**
	 * The class has only static members and is never instantiated.
	 */
	private SqlTabState() {
	}

	/**
	 * Returns the same kind as SavedQuery.sqlType().
	 */
	public static ItemKind getTabType() {
		return ItemKind.SQL_QUERY;
	}
}
