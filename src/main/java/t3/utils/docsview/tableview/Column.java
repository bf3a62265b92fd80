package t3.utils.docsview.tableview;

/**
 * A column of the table view whose width, visibility, order and embedded field expansion the table state keeps.
 */
public interface Column {

	/**
	 * The column's name as seen from the given level; with no level, its whole name.
	 */
	String getName(TableLevel level);
}
