package t3.eldanex.gui.languages;

import t3.resources.ItemKind;

/**
 * The languages saved queries are written in, by the kind of query.
 */
public final class QueryLanguages {

	private QueryLanguages() {
	}

	/**
	 * Returns the item kind that saved SQL queries carry.
	 */
	public static ItemKind sql() {
		return ItemKind.SQL_QUERY;
	}
}
