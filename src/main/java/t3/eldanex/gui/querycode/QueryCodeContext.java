package t3.eldanex.gui.querycode;

/**
 * The tab a query code view belongs to.
 */
public enum QueryCodeContext {
	/**
	 * QueryCodeView accepts this value without keeping it.
	 */
	SQL_TAB
}
