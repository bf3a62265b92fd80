package t3.utils.docsview.tableview;

import java.util.List;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import utils.docsview.DocsTableViewState;

/**
 * The rows and columns of one level of the table view, built under a table state; the levels below it are the
 * embedded objects and arrays of its columns and fields.
 */
public interface TableData extends TableLevel {

	/**
	 * Shared by every level of one table view and holds the view state they are built under.
	 */
	Context getContext();

	/**
	 * The level built again under the given state.
	 */
	TableData applyState(DocsTableViewState state);

	/**
	 * The level built again under its context's state.
	 */
	TableData rebuild();

	List<TableColumn> getColumns();

	/**
	 * One row per document, embedded object or array element at this level.
	 */
	List<TableRow> getRows();

	/**
	 * The level of the column's values of the given type (objects or arrays); this level itself when it has none.
	 */
	TableData getSubData(TableColumn column, FieldType type);

	/**
	 * The level of the field's embedded object or array; this level itself when it has none.
	 */
	TableData getFieldSubData(DocumentField field);

	/**
	 * What the levels of one table view share.
	 */
	interface Context {

		DocsTableViewState getViewState();
	}
}
