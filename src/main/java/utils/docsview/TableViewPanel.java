/*
 * Drives a ResultTable through a stack of levels. setDocuments installs a page and clears the
 * stack. stepIntoColumn and stepIntoCell push a level, stepOut pops one, and each change runs
 * refreshRows, which rebuilds the rows from the documents by applying the levels oldest first.
 * Column changes (added columns, embedded fields shown or hidden, reset) edit the table's column
 * model and rebuild it, and relayout then resizes columns under the auto-size mode. Keys are
 * ordered by the panel's own sort mode, or by the global one when that is null.
 */
package utils.docsview;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

import app.utils.Formatter;
import app.utils.document.ArrayNode;
import app.utils.document.DocumentField;
import app.utils.document.DocumentList;
import app.utils.document.FieldType;
import t3.utils.docsview.tableview.ColumnState;
import t3.utils.docsview.tableview.ResultTable;

/**
 * The table view of a result page. It shows one level at a time: the documents, or, after stepping into a column
 * or a cell, the embedded objects or array elements found there; stepping out goes back a level.
 */
public class TableViewPanel extends Composite {

	public final Composite control;
	private final ResultTable table;
	/**
	 * The newest level is at the head, because push and pop work at the front; this is why
	 * refreshRows walks a reversed copy.
	 */
	private final Deque<Level> levels = new ArrayDeque<>();
	private DocumentList documents = DocumentList.create();
	private SortMode sortMode;
	private ViewMode autoSizeMode;
	private boolean expansionEnabled = true;
	private boolean expandOnLoad = true;
	private boolean typeColorsEnabled;
	private String namespace;

	public TableViewPanel(Composite parent, Formatter formatter) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		control = this;
		table = new ResultTable(this, formatter);
	}

	/**
	 * A level stepped into: a column path followed in every row, or one cell.
	 */
	private static final class Level {
		/**
		 * Exactly one of column and cell is non-null, as the two step methods create them;
		 * refreshRows uses a non-null cell to tell the two kinds apart.
		 */
		final ColumnState column;
		final DocumentField cell;

		Level(ColumnState column, DocumentField cell) {
			this.column = column;
			this.cell = cell;
		}
	}

	public Optional<ResultTable> getTable() {
		// Always present, because the table is made in the constructor and never replaced.
		return Optional.of(table);
	}

	public void addListener(ISelectionChangedListener listener) {
		table.getViewer().addSelectionChangedListener(listener);
	}

	public void setDocuments(DocumentList documents) {
		this.documents = documents;
		// The levels refer to fields of the old documents, so they are dropped before the rows are
		// rebuilt and the view returns to the top level.
		levels.clear();
		refreshRows();
	}

	public DocumentList getDocuments() {
		return documents;
	}

	public boolean isTopLevel() {
		return levels.isEmpty();
	}

	private void refreshRows() {
		List<DocumentField> rows = new ArrayList<>(documents.getDocuments());
		// Example: stepping into column address and then into one of its cells leaves the deque as
		// [cell, column]. Reversed, the column level first turns each document into its address
		// value, and the cell level then replaces those rows with the contents of that one cell.
		for (Level level : reversed()) {
			List<DocumentField> next = new ArrayList<>();
			// A cell level ignores the rows built so far and shows only its own cell's contents.
			if (level.cell != null) {
				addRows(level.cell, next);
			} else {
				for (DocumentField row : rows) {
					DocumentField cell = ResultTable.cell(row, level.column);
					// Rows lacking the column's field contribute nothing, so a level may have
					// fewer rows than the one before, or none.
					if (cell != null) {
						addRows(cell, next);
					}
				}
			}
			rows = next;
		}
		// The key order is set again on every rebuild of the rows, so a change of the global order
		// is picked up here.
		table.setKeyOrder(getKeyOrder());
		table.setRows(rows);
		relayout();
	}

	private List<Level> reversed() {
		List<Level> list = new ArrayList<>(levels);
		java.util.Collections.reverse(list);
		return list;
	}

	private static void addRows(DocumentField field, List<DocumentField> rows) {
		// An array is unfolded into its elements, one row each; any other container becomes a
		// single row; a scalar adds no row.
		if (field instanceof ArrayNode) {
			rows.addAll(field.getChildren());
		} else if (field.isContainer()) {
			rows.add(field);
		}
	}

	public void stepIntoColumn() {
		Optional<ColumnState> column = table.getSelectedColumn();
		// With expansion disabled or no column selected, nothing is pushed and the rows stay as
		// they are.
		if (column.isPresent() && expansionEnabled) {
			levels.push(new Level(column.get(), null));
			refreshRows();
		}
	}

	public void stepIntoCell() {
		DocumentField cell = getSelectedField();
		// Only a single selected cell holding a container can be stepped into; a scalar cell or a
		// multi-row selection is ignored.
		if (cell != null && cell.isContainer() && expansionEnabled) {
			levels.push(new Level(null, cell));
			refreshRows();
		}
	}

	public void stepOut() {
		// At the top level this does nothing. Stepping out does not check expansionEnabled, so a
		// level entered earlier can still be left.
		if (!levels.isEmpty()) {
			levels.pop();
			refreshRows();
		}
	}

	public boolean canStepOut() {
		return !levels.isEmpty();
	}

	/**
	 * The cell at the selected row and column, or null (no column chosen, or the row lacks the field).
	 */
	public DocumentField getSelectedField() {
		List<DocumentField> rows = table.getSelectedRows();
		Optional<ColumnState> column = table.getSelectedColumn();
		// Needs exactly one selected row: with two rows selected the result is null even when a
		// column is chosen.
		if (rows.size() != 1 || column.isEmpty()) {
			return null;
		}
		return ResultTable.cell(rows.get(0), column.get());
	}

	/**
	 * The selected row, the object a new field of the selected column goes into.
	 */
	public DocumentField getContextField() {
		List<DocumentField> rows = table.getSelectedRows();
		return rows.isEmpty() ? null : rows.get(0);
	}

	public List<DocumentField> getSelectedRows() {
		return table.getSelectedRows();
	}

	public Optional<ColumnState> getSelectedColumn() {
		return table.getSelectedColumn();
	}

	/**
	 * The array the selected row is an element of, when the level shows array elements.
	 */
	public ArrayNode getSelectedArray() {
		DocumentField row = getContextField();
		// Only rows whose parent is an ArrayNode, as addRows produces when it unfolds an array,
		// give a result.
		if (row != null && row.getParent() instanceof ArrayNode) {
			return (ArrayNode) row.getParent();
		}
		return null;
	}

	public void addColumn(String name, FieldType type) {
		List<ColumnPathSegment> path = new ArrayList<>();
		// The name is split on dots into one untyped segment per key: address.city gives segments
		// address and city.
		for (String key : name.split("\\.")) {
			path.add(new ColumnPathSegment(key, null));
		}
		table.getColumnModel().getAddedColumns().add(new ColumnState(path, type));
		table.rebuild();
		relayout();
	}

	public void showEmbeddedFields() {
		table.getSelectedColumn().ifPresent(column -> {
			// Adds the selected column's full name to the expanded set, and the rebuild then shows
			// its embedded fields as columns.
			table.getColumnModel().getExpandedColumns().add(column.getName());
			table.rebuild();
			relayout();
		});
	}

	public void hideEmbeddedFields() {
		table.getSelectedColumn().ifPresent(column -> {
			String name = column.getName();
			int dot = name.lastIndexOf('.');
			// Removes the parent of the selected column, so choosing address.city collapses
			// address; for a name without a dot the column itself is removed.
			table.getColumnModel().getExpandedColumns().remove(dot < 0 ? name : name.substring(0, dot));
			table.rebuild();
			relayout();
		});
	}

	public void showAllEmbeddedFields() {
		boolean more = true;
		// Each rebuild can show new object or document columns from the expansions just made, so
		// passes repeat until none of a pass's add calls returns true. Example: for a.b.c, pass
		// one expands a, pass two expands a.b, and pass three adds nothing new and stops.
		while (more) {
			more = false;
			for (ColumnState column : new ArrayList<>(table.getColumns())) {
				if (column.getFieldType() == FieldType.OBJECT || column.getFieldType() == FieldType.DOCUMENT) {
					more |= table.getColumnModel().getExpandedColumns().add(column.getName());
				}
			}
			table.rebuild();
		}
		relayout();
	}

	public void hideAllEmbeddedFields() {
		table.getColumnModel().getExpandedColumns().clear();
		table.rebuild();
		relayout();
	}

	public void resetColumns() {
		table.getColumnModel().getExpandedColumns().clear();
		table.getColumnModel().getAddedColumns().clear();
		// Expanded, added and hidden columns are all cleared before a single rebuild.
		table.getColumnModel().getState().getHiddenColumns().clear();
		table.rebuild();
		relayout();
	}

	public void setAutoSizeMode(ViewMode mode) {
		this.autoSizeMode = mode;
	}

	/**
	 * Sizes the columns to their content unless auto-size is off; compact mode caps each at the mode's limit.
	 */
	public void relayout() {
		ViewMode mode = autoSizeMode;
		// A null mode, which holds until setAutoSizeMode is called, or an off mode leaves the
		// column widths as they are.
		if (mode == null || mode.isOff()) {
			return;
		}
		for (TableColumn column : table.getViewer().getTable().getColumns()) {
			column.pack();
			// A limit of zero or less means no cap. Example: with a limit of 200, a column packed
			// to 350 is narrowed to 200, while one packed to 120 stays at 120.
			if (mode.getSizeLimit() > 0 && column.getWidth() > mode.getSizeLimit()) {
				column.setWidth(mode.getSizeLimit());
			}
		}
	}

	public void setExpansionEnabled(boolean enabled) {
		this.expansionEnabled = enabled;
	}

	public void setExpandOnLoad(boolean expandOnLoad) {
		this.expandOnLoad = expandOnLoad;
	}

	public boolean isExpandOnLoad() {
		return expandOnLoad;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getNamespace() {
		return namespace;
	}

	public SortMode getKeyOrder() {
		// A null sort mode means the view follows the global order, which is read from the
		// settings on each call.
		return sortMode == null ? SortMode.getGlobal() : sortMode;
	}

	public SortMode getSortMode() {
		return sortMode;
	}

	public void setSortMode(SortMode sortMode) {
		this.sortMode = sortMode;
		table.setKeyOrder(getKeyOrder());
		table.rebuild();
	}

	public void setFilterEnabled(boolean enabled) {
		table.rebuild();
	}

	public void setTypeColorsEnabled(boolean enabled) {
		// Only stores the flag and does not redraw; refreshColors refreshes the viewer with label
		// updates.
		typeColorsEnabled = enabled;
	}

	public boolean isTypeColorsEnabled() {
		return typeColorsEnabled;
	}

	public void refreshColors() {
		table.getViewer().refresh(true);
	}
}
