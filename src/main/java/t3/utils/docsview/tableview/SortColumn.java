package t3.utils.docsview.tableview;

/**
 * The kind of a column of a table level: a column of a field's data, or the column of the values of an array's
 * elements.
 */
public enum SortColumn {
	Data,
	ArrayValue;

	/**
	 * True only for Data; ArrayValue is the column of array element values.
	 */
	public boolean isDataColumn() {
		return this == Data;
	}
}
