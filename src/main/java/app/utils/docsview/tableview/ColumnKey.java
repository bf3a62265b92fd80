package app.utils.docsview.tableview;

import app.utils.document.DocumentField;

/**
 * The key of one of a table view node's rows: the document, embedded object or element it shows.
 */
public class ColumnKey {

	/**
	 * There is no equals or hashCode, so as a map key in layouts a key matches only itself.
	 */
	private final DocumentField field;

	public ColumnKey(DocumentField field) {
		this.field = field;
	}

	public DocumentField getField() {
		return field;
	}

	@Override
	public String toString() {
		return "ColumnKey{" + (field == null ? null : field.getName()) + "}";
	}
}
