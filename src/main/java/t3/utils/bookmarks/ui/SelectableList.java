/*
 * Wraps a multi-select, full-row JFace table viewer with one column, whose cells come from
 * HistoryLabelProvider, kept as wide as the table. Items are given as a list input. Selection
 * events go to ListSelectionListener; handleSelection passes the current selection to the handler,
 * and onDefaultSelected asks the owning tab to load.
 */
package t3.utils.bookmarks.ui;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

import t3.utils.widgets.GridDataBuilder;

/**
 * A one-column table of a manager tab's items, each shown on one line.
 */
public class SelectableList {

	private static final int MAX_LABEL_LENGTH = 200;

	final ManagerTab tab;
	final Consumer<List<?>> selectionHandler;
	private final TableViewer viewer;

	/**
	 * @param selectionHandler told the selected items whenever the selection changes
	 */
	public SelectableList(Composite parent, ManagerTab tab, Consumer<List<?>> selectionHandler) {
		this.tab = tab;
		this.selectionHandler = selectionHandler;
		viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
		column.setLabelProvider(new HistoryLabelProvider(this));
		Table table = viewer.getTable();
		table.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		// On each resize the only column is set to the client area's width, so its text spans the
		// whole row.
		table.addControlListener(org.eclipse.swt.events.ControlListener
				.controlResizedAdapter(e -> column.getColumn().setWidth(table.getClientArea().width)));
		table.addSelectionListener(new ListSelectionListener(this));
	}

	public Table getTable() {
		return viewer.getTable();
	}

	public void setItems(List<?> items) {
		// ArrayContentProvider makes each element of the list one row.
		viewer.setInput(items);
	}

	/**
	 * The text on one line, cut to a length a row can show.
	 */
	String formatLabel(String text) {
		// Every run of whitespace, line breaks included, becomes one space and the ends are
		// trimmed, so a multi-line query fits on one row; null shows as empty.
		String line = text == null ? "" : text.replaceAll("\\s+", " ").trim();
		// A line over 200 characters keeps the first 200 plus an ellipsis, so a 250-character line
		// shows as 201 characters.
		return line.length() > MAX_LABEL_LENGTH ? line.substring(0, MAX_LABEL_LENGTH) + "\u2026" : line;
	}

	void handleSelection(SelectionEvent event, Consumer<List<?>> handler) {
		// A null handler skips the callback; the event itself is not read.
		if (handler != null) {
			handler.accept(getSelectedItems());
		}
	}

	void onDefaultSelected() {
		tab.performLoad();
	}

	public List<?> getSelectedItems() {
		return viewer.getStructuredSelection().toList();
	}

	public boolean isEmpty() {
		// Counts table rows, so it reflects the last input, not the selection.
		return viewer.getTable().getItemCount() == 0;
	}
}
