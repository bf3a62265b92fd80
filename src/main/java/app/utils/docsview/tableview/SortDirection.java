package app.utils.docsview.tableview;

/**
 * The order of fields in a field list: as found, by name ascending, by name descending.
 */
public enum SortDirection {
	/**
	 * Natural keeps the first-seen order.
	 */
	Natural, Ascending, Descending
}
