/*
 * Builds a JFace table from a list of DocumentField rows. rebuild walks every row to collect one
 * ColumnState per dotted key path, merges added columns, drops hidden ones and optionally sorts by
 * name, then recreates the SWT columns, each with a label provider that looks up its cell by path.
 * ColumnModel holds the expanded, added and hidden sets that rebuild reads, so callers change it
 * and then call rebuild. A mouse-down listener remembers the clicked column, which
 * getSelectedColumn pairs with the row selection, and toText turns rows into CSV or tab text for
 * the clipboard.
 */
package t3.utils.docsview.tableview;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import app.utils.ClipboardUtils;
import app.utils.Formatter;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import utils.docsview.ColumnPathSegment;
import utils.docsview.SortMode;

/**
 * The table of one level of the table view: a row per document (or embedded object, or array element), a column
 * per key path found in the rows; embedded objects can be opened into one column per sub-key. Copies its rows as
 * CSV or as tab-separated text for Excel.
 */
public class ResultTable {

	private final TableViewer viewer;
	private final Formatter formatter;
	private final ColumnModel columnModel = new ColumnModel();
	private final List<ColumnState> columns = new ArrayList<>();
	private List<DocumentField> rows = new ArrayList<>();
	/**
	 * -1 means no column; it is reset in rebuild because column indices change there.
	 */
	private int selectedColumn = -1;
	private SortMode keyOrder = SortMode.Natural;

	public ResultTable(Composite parent, Formatter formatter) {
		this.formatter = formatter;
		viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		// getItem finds the row under the pointer and each cell's bounds are tested; a click
		// outside any row or cell leaves -1.
		viewer.getTable().addListener(SWT.MouseDown, event -> {
			TableItem item = viewer.getTable().getItem(new Point(event.x, event.y));
			selectedColumn = -1;
			if (item != null) {
				for (int i = 0; i < columns.size(); i++) {
					if (item.getBounds(i).contains(event.x, event.y)) {
						selectedColumn = i;
					}
				}
			}
		});
	}

	public TableViewer getViewer() {
		return viewer;
	}

	public ColumnModel getColumnModel() {
		return columnModel;
	}

	public List<DocumentField> getRows() {
		return rows;
	}

	public List<ColumnState> getColumns() {
		return columns;
	}

	public void setKeyOrder(SortMode keyOrder) {
		this.keyOrder = keyOrder;
	}

	public void setRows(List<DocumentField> rows) {
		// The given list becomes the viewer input as it is.
		this.rows = rows;
		rebuild();
	}

	/**
	 * Rebuilds the columns from the rows: each key path in first-seen order (or alphabetical), opened objects
	 * replaced by their sub-keys, hidden columns left out, added columns appended.
	 */
	public void rebuild() {
		// Keyed by dotted name, so the same path in many rows gives one column; insertion order
		// gives the first-seen column order.
		Map<String, ColumnState> found = new LinkedHashMap<>();
		for (DocumentField row : rows) {
			collect(row, new ArrayList<>(), found);
		}
		for (ColumnState added : columnModel.addedColumns) {
			// A column found in the rows wins over an added column of the same name.
			found.putIfAbsent(added.getName(), added);
		}
		Set<String> hidden = new HashSet<>();
		// Hidden columns are matched by name only.
		columnModel.state.hiddenColumns.forEach(column -> hidden.add(column.getName()));
		columns.clear();
		found.values().stream().filter(column -> !hidden.contains(column.getName())).forEach(columns::add);
		if (keyOrder == SortMode.Alphabetical) {
			// Case-insensitive, e.g. "age", "Name", "zip" rather than "Name", "age", "zip".
			columns.sort(Comparator.comparing(ColumnState::getName, String.CASE_INSENSITIVE_ORDER));
		}
		// Drawing is paused while all columns are disposed and recreated.
		viewer.getTable().setRedraw(false);
		for (TableColumn column : viewer.getTable().getColumns()) {
			column.dispose();
		}
		for (ColumnState state : columns) {
			TableViewerColumn column = new TableViewerColumn(viewer, SWT.LEFT);
			column.getColumn().setText(state.getName());
			column.getColumn().setWidth(150);
			column.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					// Each provider captures its own column state and finds the cell by that path.
					DocumentField cell = cell((DocumentField) element, state);
					return cell == null ? "" : formatter.format(cell);
				}
			});
		}
		// Input is set after the columns exist, so every cell gets a label.
		viewer.setInput(rows);
		viewer.getTable().setRedraw(true);
		selectedColumn = -1;
	}

	private void collect(DocumentField parent, List<ColumnPathSegment> prefix, Map<String, ColumnState> found) {
		// Only a top-level row can reach this, since recursion happens only for containers.
		if (!parent.isContainer()) {
			// an element of an array of values is its own cell, in the column of the empty path
			found.putIfAbsent("", new ColumnState(prefix, parent.getType()));
		}
		for (DocumentField child : parent.getChildren()) {
			List<ColumnPathSegment> path = new ArrayList<>(prefix);
			path.add(new ColumnPathSegment(child.getName(), child.getType()));
			ColumnState column = new ColumnState(path, child.getType());
			// Arrays are never opened; expanding "address", for example, replaces that column with
			// "address.city" and "address.zip".
			if (child.isContainer() && child.getType() != FieldType.ARRAY && columnModel.expanded.contains(column.getName())) {
				collect(child, path, found);
				continue;
			}
			ColumnState known = found.get(column.getName());
			if (known == null) {
				found.put(column.getName(), column);
			} else if (known.getFieldType() != child.getType()) {
				known.setFieldType(FieldType.MIXED);
			}
		}
	}

	/**
	 * The field of the row under the column's path, or null when the row has none.
	 */
	public static DocumentField cell(DocumentField row, ColumnState column) {
		DocumentField field = row;
		for (ColumnPathSegment segment : column.getPath().getSegments()) {
			// A value that is not a container part way along the path ends the lookup, e.g. path
			// a.b when a is a string.
			field = field.isContainer() ? find(field, segment.getName()) : null;
			if (field == null) {
				return null;
			}
		}
		return field;
	}

	private static DocumentField find(DocumentField parent, String name) {
		for (DocumentField child : parent.getChildren()) {
			// The first child with the name is returned.
			if (name.equals(child.getName())) {
				return child;
			}
		}
		return null;
	}

	public List<DocumentField> getSelectedRows() {
		List<DocumentField> selected = new ArrayList<>();
		for (Object element : ((IStructuredSelection) viewer.getSelection()).toList()) {
			selected.add((DocumentField) element);
		}
		return selected;
	}

	public Optional<ColumnState> getSelectedColumn() {
		// Also empty when no row is selected, or when the remembered index falls outside the
		// current columns.
		if (selectedColumn < 0 || selectedColumn >= columns.size() || viewer.getSelection().isEmpty()) {
			return Optional.empty();
		}
		return Optional.of(columns.get(selectedColumn));
	}

	public void copyAsCsv(boolean withoutHeaders) {
		// CSV quotes values that need it; the Excel form separates by tab and does not quote.
		ClipboardUtils.copyText(toText(",", true, withoutHeaders));
	}

	public void copyForExcel(boolean withoutHeaders) {
		ClipboardUtils.copyText(toText("\t", false, withoutHeaders));
	}

	/**
	 * The selected rows (all rows when none is selected) as lines of separated cells.
	 */
	public String toText(String separator, boolean quote, boolean withoutHeaders) {
		List<DocumentField> selected = getSelectedRows();
		if (selected.isEmpty()) {
			// With no selection, every row is exported.
			selected = rows;
		}
		StringBuilder text = new StringBuilder();
		if (!withoutHeaders) {
			List<String> names = new ArrayList<>();
			columns.forEach(column -> names.add(quote ? csv(column.getName()) : column.getName()));
			text.append(String.join(separator, names)).append('\n');
		}
		for (DocumentField row : selected) {
			List<String> cells = new ArrayList<>();
			for (ColumnState column : columns) {
				DocumentField cell = cell(row, column);
				String value = cell == null ? "" : formatter.format(cell);
				// For the tab form, tabs and newlines become spaces, so each value stays in one
				// cell.
				cells.add(quote ? csv(value) : value.replace('\t', ' ').replace('\n', ' '));
			}
			text.append(String.join(separator, cells)).append('\n');
		}
		return text.toString();
	}

	private static String csv(String value) {
		// Quotes are doubled inside the wrapping quotes, e.g. He said "hi" becomes "He said
		// ""hi""".
		if (value.contains(",") || value.contains("\"") || value.contains("\n")) {
			return "\"" + value.replace("\"", "\"\"") + "\"";
		}
		return value;
	}

	/**
	 * Which columns are opened into sub-keys, added by hand or hidden.
	 */
	public static class ColumnModel {
		/**
		 * Dotted names of the opened objects, matched in collect.
		 */
		final Set<String> expanded = new HashSet<>();
		final List<ColumnState> addedColumns = new ArrayList<>();
		final TableState state = new TableState();

		public TableState getState() {
			return state;
		}

		public Set<String> getExpandedColumns() {
			return expanded;
		}

		public List<ColumnState> getAddedColumns() {
			return addedColumns;
		}
	}

	/**
	 * The user's changes to the table's columns that outlive a reload.
	 */
	public static class TableState {
		final List<ColumnState> hiddenColumns = new ArrayList<>();

		public List<ColumnState> getHiddenColumns() {
			return hiddenColumns;
		}
	}
}
