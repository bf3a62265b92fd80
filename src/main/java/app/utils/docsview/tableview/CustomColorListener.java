package app.utils.docsview.tableview;

import app.utils.document.DocumentField;

/**
 * The key of an array element's row, with the element's position in its array.
 */
public class CustomColorListener extends ColumnKey {

	/**
	 * The position is fixed at construction and does not follow the element if the array changes.
	 */
	private final int index;

	public CustomColorListener(DocumentField field, int index) {
		super(field);
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
