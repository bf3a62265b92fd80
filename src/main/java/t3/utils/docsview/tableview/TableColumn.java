package t3.utils.docsview.tableview;

import java.util.Optional;

import app.utils.document.DocumentField;

/**
 * A column of a table level.
 */
public interface TableColumn extends Column {

	/**
	 * Tells a data column apart from the column of array element values.
	 */
	SortColumn getSortColumn();

	/**
	 * The field the row holds in this column, if it has one.
	 */
	Optional<DocumentField> getField(TableRow row);
}
